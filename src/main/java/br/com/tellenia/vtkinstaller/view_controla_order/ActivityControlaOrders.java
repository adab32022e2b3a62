package br.com.tellenia.vtkinstaller.view_controla_order;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.AdapterPaginas;

/**
 * One installation order, from the "InstallerOrder" extra that each page reads: its data and
 * status, its vehicles, and the installer's message.
 */
public class ActivityControlaOrders extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Titles pair with the pages by position. Each page reads the order from this activity's
        // Intent.
        AdapterPaginas.mostra(this,
                new Fragment[]{new FragmentDetalhesOrdemInstalacao(), new FragmentItensOrdemInstalacao(), new FragmentOrderDescription()},
                new String[]{"Dados", "Veículos", "Mensagem"});
    }
}
