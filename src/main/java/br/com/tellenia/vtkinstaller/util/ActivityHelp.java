package br.com.tellenia.vtkinstaller.util;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.tellenia.vtkinstaller.R;

/**
 * Help of a screen, chosen by the "topico" extra (see AppUtil.chamaHelp). The orders list has its
 * own fragment; the other screens have a short text from R.array.help_topicos.
 */
public class ActivityHelp extends AppCompatActivity {

    public static final String TOPICO = "topico";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        int topico = getIntent().getIntExtra(TOPICO, 0);
        // Topic 0 has its own fragment. The savedInstanceState check keeps a recreation from
        // adding a second copy next to the one the fragment manager restores.
        if (topico == 0) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new FragmentHelpListaOrdensInstalacao()).commit();
            }
        } else {
            ((TextView) findViewById(R.id.section_label)).setText(getResources().getStringArray(R.array.help_topicos)[topico]);
        }
    }
}
