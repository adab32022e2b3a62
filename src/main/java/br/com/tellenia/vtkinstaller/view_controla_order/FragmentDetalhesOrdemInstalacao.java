/*
 * Shows one installer order's details and lets the installer move it between statuses.
 * onCreateView builds the view a single time. It takes the order from the host activity's intent,
 * sets up the map button and the status text, wires the three status buttons through ajustaBotoes,
 * and fills a list of label/value rows for AdapterDetalhesOrder. Each status button reloads the
 * order by id with InstallerOrders.getOrderPeloId, changes its status and saves it with
 * gravaInstallerOrder. mInstallerOrder is the state every handler reads and replaces.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.NameValuePair;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentDetalhesOrdemInstalacao extends Fragment {

    private Context context;
    private WebServiceVelotrack mWebServiceVelotrack;
    private InstallerOrder mInstallerOrder;

    private Button mBtnMudaStatus1;
    private Button mBtnMudaStatus2;
    private Button mBtnReturn;

    private TextView mTxtEstadoOrder;
    private AdapterDetalhesOrder mAdapterDetalhesOrder;
    private View mViewFragement;

    /**
     * Both parameters are ignored; the fragment is created with no arguments and reads its order
     * from the activity's intent instead.
     */
    public static FragmentDetalhesOrdemInstalacao newInstance(String param1, String param2) {
        return new FragmentDetalhesOrdemInstalacao();
    }

    /**
     * Filled once in onCreateView; rows appear in the list in the order they are added.
     */
    ArrayList<NameValuePair> arrDetalhesOrder;

    public FragmentDetalhesOrdemInstalacao() {
        // Required empty public constructor
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    } // fim onCreate

    /**
     * getEstadoBotao sets up the three buttons from the current status, and each status button's
     * tag holds the status a click applies. The listeners read the fields found in onCreateView,
     * so this must run after they are assigned.
     */
    private void ajustaBotoes(){

        //Ajusta os botões de acordo com o estado da order na partida
        mInstallerOrder.getEstadoBotao(mBtnMudaStatus1, mBtnMudaStatus2, mBtnReturn);

        mBtnMudaStatus1.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) { // Executa o clique

                // The tag is read before reloading the order; the value "S" is treated as starting
                // the order and goes through an extra check.
                String sTag = (String)mBtnMudaStatus1.getTag();

                // Reloading by id makes the change apply to the stored order rather than to the
                // copy held since the last click.
                mInstallerOrder = InstallerOrders
                        .getOrderPeloId(context, mInstallerOrder.getIdinstallerorder(),
                                    null );

                if(sTag.equals("S")){ // Iniciar Ordem

                    // A null result means the order may start; any other value is an error
                    // message, and the status is then left unchanged.
                    String sRes = InstallerOrders.verificaIniciarOrder(context);
                    if(sRes == null) { // Se pode iniciar essa order
                        mInstallerOrder.setStatus((String)mBtnMudaStatus1.getTag());
                        InstallerOrders.gravaInstallerOrder(mInstallerOrder, context);
                        // Ajusta a order
                        mInstallerOrder.getEstadoBotao(mBtnMudaStatus1, mBtnMudaStatus2, mBtnReturn);
                        // After saving, the buttons and their tags are rebuilt from the new
                        // status, so the next click offers the next transition.
                        mTxtEstadoOrder.setText(mInstallerOrder.getEstadoDesc());
                    } // Fim se pode iniciar essa order
                    else { // Mostra o erro
                        AppUtil.mostraErro("Erro ao iniciar Ordem", sRes, context);
                    } // fim bloco do else

                }  // fim if
                else { // Mudar o status
                    // Any tag other than "S" is applied and saved without the start check.
                    mInstallerOrder.setStatus((String)mBtnMudaStatus1.getTag());
                    InstallerOrders.gravaInstallerOrder(mInstallerOrder, context);
                    mInstallerOrder.getEstadoBotao(mBtnMudaStatus1, mBtnMudaStatus2, mBtnReturn);
                    mTxtEstadoOrder.setText(mInstallerOrder.getEstadoDesc());
                } // fim else

            } // fim onClick

        }); // Fim setOnClickListener do Botão 1

        mBtnMudaStatus2.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) { // Executa o clique

                mInstallerOrder = InstallerOrders
                        .getOrderPeloId(context, mInstallerOrder.getIdinstallerorder(),
                                null );

                // Same flow as the first button but with no start check: reload, apply this
                // button's tag, save, refresh buttons and text.
                mInstallerOrder.setStatus((String)mBtnMudaStatus2.getTag());
                InstallerOrders.gravaInstallerOrder(mInstallerOrder, context);
                // Ajusta a order
                mInstallerOrder.getEstadoBotao(mBtnMudaStatus1, mBtnMudaStatus2, mBtnReturn);
                mTxtEstadoOrder.setText(mInstallerOrder.getEstadoDesc());

            } // fim do onClick
        }); // fim do mBtnMudaStatus2

        mBtnReturn.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                mInstallerOrder = InstallerOrders
                        .getOrderPeloId(context, mInstallerOrder.getIdinstallerorder(),
                                null );

                // Return always stores status "N", whatever the current status is, and then closes
                // the host activity.
                mInstallerOrder.setStatus("N");
                InstallerOrders.gravaInstallerOrder(mInstallerOrder, context);
                getActivity().finish();

            }
        });

    } // fim ajustaBotoes

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in mViewFragement, so a later onCreateView returns the same
        // view and skips all setup.
        if(mViewFragement == null){
            context = getActivity();
            mViewFragement = inflater.inflate(R.layout.fragment_detalhes_ordem_instalacao, container, false);

            mInstallerOrder = (InstallerOrder)getActivity().
                    getIntent().getSerializableExtra("InstallerOrder");

            arrDetalhesOrder = new ArrayList<NameValuePair>();

            // Pega o WebService que foi criado no começo
            mWebServiceVelotrack = WebServiceVelotrack.getInstance(context);

            final Button button = mViewFragement.findViewById(R.id.btnCoordenadas);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(AppUtil.getTag(), "lat="+mInstallerOrder.getLatitude());
                    // Locale.ENGLISH keeps a dot as the decimal separator, so a latitude "-23.5"
                    // becomes "-23.500000" in the geo URI. The customer name in parentheses
                    // becomes the pin label. Float.parseFloat throws on text that is not a number.
                    String map = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f (%s)",
                            Float.parseFloat(mInstallerOrder.getLatitude()),
                            Float.parseFloat(mInstallerOrder.getLongitude()),
                            Float.parseFloat(mInstallerOrder.getLatitude()),
                            Float.parseFloat(mInstallerOrder.getLongitude()),
                            mInstallerOrder.getCustomer());

                    Log.d(AppUtil.getTag(), "uri="+map);

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
                    context.startActivity(intent);

                }
            });

            // The map button is enabled only when a latitude is present and not empty.
            if (mInstallerOrder.getLatitude() != null && !mInstallerOrder.getLatitude().equals(""))

               button.setEnabled(true);
            else
                button.setEnabled(false);

            // Estado da order
            mTxtEstadoOrder = mViewFragement.findViewById(R.id.txtEstadoOrder);
            mTxtEstadoOrder.setText(mInstallerOrder.getEstadoDesc());

            
            mBtnMudaStatus1 = mViewFragement.findViewById(R.id.btnMudaStatus1);
            mBtnMudaStatus2 = mViewFragement.findViewById(R.id.btnMudaStatus2);

            mBtnReturn = mViewFragement.findViewById(R.id.btn_return);

            // Called after both status buttons, the return button and mTxtEstadoOrder are found,
            // because its listeners use them.
            ajustaBotoes();

            FloatingActionButton fabHelpDados = mViewFragement.findViewById(R.id.fabHelpDadosOrdemInstalacao);
            fabHelpDados.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.chamaHelp(context, 2);
                }
            });

            // Monta o array com os dados da order
            NameValuePair nameValuePair = new NameValuePair(getString(R.string.client), mInstallerOrder.getCustomer());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.reseller), mInstallerOrder.getSeller());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.data_schedule), mInstallerOrder.getScheduled_date());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.status), mInstallerOrder.gStatusDesc());
            arrDetalhesOrder.add(nameValuePair);
            // "%.2f" uses the default locale, so a value of 1234.5 shows as "1234,50" under a
            // Brazilian Portuguese locale and "1234.50" under English.
            nameValuePair = new NameValuePair(getString(R.string.value), String.format("%.2f", mInstallerOrder.getOrder_value()));
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.address), mInstallerOrder.getAddress_street());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.complement), mInstallerOrder.getAddress_complement());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.neighborhood), mInstallerOrder.getAddress_district());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.city), mInstallerOrder.getAddress_city());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.state), mInstallerOrder.getAddress_state());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.zip), mInstallerOrder.getAddress_zip());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.contact), mInstallerOrder.getContact_name());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.phone1), mInstallerOrder.getContact_phone1());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.phone2), mInstallerOrder.getContact_phone2());
            arrDetalhesOrder.add(nameValuePair);
            nameValuePair = new NameValuePair(getString(R.string.description), mInstallerOrder.getOrder_description());
            arrDetalhesOrder.add(nameValuePair);

            ListView listView = mViewFragement.findViewById(R.id.lstDetalhesOrder);
            // The host activity is cast to ActivityControlaOrders, so this fragment cannot be
            // hosted by any other activity type.
            mAdapterDetalhesOrder = new AdapterDetalhesOrder(((ActivityControlaOrders)
                    getActivity()), arrDetalhesOrder, R.layout.activity_linha_detalhes_order);
            listView.setAdapter(mAdapterDetalhesOrder);

        }
        return mViewFragement;

    } // fim onCreateView

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Callback a host can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
