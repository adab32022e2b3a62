/*
 * Shows the RPM calibration screen with a toolbar, a help button and a start button, and sends a
 * fixed command string over the Bluetooth connection when calibration starts. The connection comes
 * from the ConexaoBluetooth singleton, taken once in onCreate and held for the start button's
 * click listener.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActivityCalibraRPM extends AppCompatActivity {

    private Context context;
    private ConexaoBluetooth mConexaoBluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibra_rpm);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // initInstance is called before getInstance, and the result is stored once here for the
        // click listener below to reuse on every press.
        ConexaoBluetooth.initInstance();
        mConexaoBluetooth = ConexaoBluetooth.getInstance();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Bluetooth","Chama Help Calibra RPM");
            }
        });

        Button button_iniciar = findViewById(R.id.btn_inicia_calibragem);
        button_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press sends the same fixed string, and no reply is checked here.
                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,56");
            }
        });

    }

}
