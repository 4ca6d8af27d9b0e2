/*
 * Main menu activity: it inflates activity_ant and wires two buttons, each starting another screen
 * with an explicit intent, ShowAnt to show the lizard now and DelaySettings to show it later.
 */
package lizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Main menu that Loading opens: show the lizard now, or after a delay.
 */
public class Ant extends AppCompatActivity
{
    Button layshowant, laydelaysettings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls, or both lookups find nothing and
        // setting the listeners fails.
        setContentView(R.layout.activity_ant);

        layshowant = findViewById(R.id.layshowant);
        laydelaysettings = findViewById(R.id.laydelaysettings);

        layshowant.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Neither handler finishes this activity, so Ant stays on the back stack under the
                // screen it opens.
                startActivity(new Intent(Ant.this, ShowAnt.class));
            }
        });

        laydelaysettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Ant.this, DelaySettings.class));
            }
        });
    }
}
