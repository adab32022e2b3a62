/*
 * Lists the installer's orders, filtered by two checkboxes, and lets the user refresh them from
 * the web service, open one in ActivityControlaOrders or delete one after confirmation.
 * onCreateView builds the view only once and caches it, and registers mHandler as the orders
 * handler of the shared WebServiceVelotrack instance. A refresh shows a progress dialog and calls
 * getOrders; the service answers through mHandler, which reloads mInstallerOrders and reapplies
 * filtro. The same reload, notify and filter sequence runs after a deletion and on return from the
 * order screen. setInicial must be called before the first onCreateView to get an automatic first
 * refresh.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityControlaOrders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.UnknownHostException;

public class FragmentMainOrdensInstalacao extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * When true at first view creation, onCreateView triggers one refresh and resets it, so the
     * automatic refresh happens at most once.
     */
    private boolean inicial;

    private ProgressDialog ringProgressDialog;
    private InstallerOrders mInstallerOrders;
    private InstallerOrder orderExcluir;
    private ListView mOrdersListView;
    private WebServiceVelotrack mWebServiceVelotrack;
    private AdapterListaOrdensInstalacao mAdapterListaOrdensInstalacao;
    private Context context;
    private ImageView imgFiltraOrders;
    private CheckBox chOrdensAbertas,chOrdensFechadas;
    /**
     * Filter constraint passed to the adapter. It always starts with X, so it is never empty even
     * with both boxes unchecked; verificaCheckboxes rebuilds it and every reload reuses it.
     */
    private String filtro="X";


    private View mViewFragement;
    private OnFragmentInteractionListener mListener;

    /**
     * Receives the results of getOrders from the web service. Both outcomes dismiss the progress
     * dialog opened by the refresh button, which nothing else in this class closes.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Constants.MSGORDERS_GETORDERS_OK:
                    if (ringProgressDialog!=null){
                        ringProgressDialog.dismiss();
                    }
                    // Reloads the stored orders into the object the adapter holds, then notifies
                    // and reapplies filtro so the checkbox selection still holds on the new data.
                    mInstallerOrders.carregaOrdersPreferencias();
                    mAdapterListaOrdensInstalacao.notifyDataSetChanged();
                    mAdapterListaOrdensInstalacao.getFilter().filter(filtro);

                    for (int i=0;i<mInstallerOrders.getInstallerOrders().size();i++){
                        Log.d(AppUtil.getTag(),"Order #="+mInstallerOrders.getInstallerOrders().get(i).getIdinstallerorder());
                    }
                    break;
                case Constants.MSGORDERS_GETORDERS_ERRO:
                    if (ringProgressDialog!=null){
                        ringProgressDialog.dismiss();
                    }
                    // msg.obj must be a String; the cast fails for any other type.
                    Toast.makeText(context,(String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Only read inside the one-time setup of onCreateView, so it must be set before the view is
     * first created; calls after that have no effect.
     */
    public void setInicial(boolean b) {
        inicial=b;
    }

    public FragmentMainOrdensInstalacao() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment FragmentMainOrdensInstalacao.
     */
    public static FragmentMainOrdensInstalacao newInstance(String param1, String param2) {
        FragmentMainOrdensInstalacao fragment = new FragmentMainOrdensInstalacao();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Rebuilds filtro from the two checkboxes and applies it at once. Example: both checked gives
     * XLSPFC, only the second gives XFC, neither gives X.
     */
    private void verificaCheckboxes() {
        filtro="X";
        if (chOrdensAbertas.isChecked()){
            filtro+="LSP";
        }
        if (chOrdensFechadas.isChecked()){
            filtro+="FC";
        }
        Log.d(AppUtil.getTag(),"filtro="+filtro);
        mAdapterListaOrdensInstalacao.getFilter().filter(filtro);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mViewFragement==null){
            // Everything below runs only on the first call; later calls return the cached view
            // with its listeners, adapter and loaded orders as they are.
            context = getActivity();
            mViewFragement = inflater.inflate(R.layout.fragment_main_ordens_instalacao,container,false);
            mWebServiceVelotrack = WebServiceVelotrack.getInstance(context);
            // From here on, getOrders results from the singleton are delivered to mHandler.
            mWebServiceVelotrack.setOrdersHandler(mHandler);
            chOrdensAbertas = mViewFragement.findViewById(R.id.checkbox_ordens_abertas);
            chOrdensFechadas = mViewFragement.findViewById(R.id.checkbox_ordens_fechadas);

            imgFiltraOrders = mViewFragement.findViewById(R.id.imgFiltraOrders);
            int color = Color.parseColor("#ff99cc00");
            imgFiltraOrders.setColorFilter(color);
            // Opens help page 0 and then resets stored order state: saves a freshly constructed
            // InstallerOrders, clears lastUpdated so the next refresh passes an empty value to
            // getOrders, and clears the service's lists through limpaListaGravarOrders and
            // limpaListaGravarTestes. The visible list is not reloaded here.
            imgFiltraOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.chamaHelp(context,0);
                    new InstallerOrders(context).gravaOrdersPreferencias();
                    mInstallerOrders.setLastUpdated("");
                    WebServiceVelotrack.getInstance(context).limpaListaGravarOrders();
                    WebServiceVelotrack.getInstance(context).limpaListaGravarTestes();
                }
            });
            chOrdensAbertas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificaCheckboxes();
                }
            });
            chOrdensFechadas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificaCheckboxes();
                }
            });
            // Loaded before the adapter is built so the list starts with the stored orders; later
            // reloads call carregaOrdersPreferencias on this same object that the adapter was
            // given.
            mInstallerOrders = new InstallerOrders(context);
            mInstallerOrders.carregaOrdersPreferencias();
            mOrdersListView = mViewFragement.findViewById(R.id.ordersListView);
            mAdapterListaOrdensInstalacao = new AdapterListaOrdensInstalacao(getActivity(),mInstallerOrders,R.layout.activity_linha_lista_ordens_instalacao);
            mOrdersListView.setAdapter(mAdapterListaOrdensInstalacao);
            mOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Relies on each row view's tag holding its InstallerOrder. The activity gets
                    // the order looked up again by id through getOrderPeloId, not the tag object,
                    // and request code 1 leads to the reload in onActivityResult.
                    Intent intent = new Intent(context, ActivityControlaOrders.class);
                    InstallerOrder order = (InstallerOrder) view.getTag();
                    intent.putExtra("InstallerOrder",InstallerOrders.getOrderPeloId(context,order.getIdinstallerorder(),null));
                    Log.d(AppUtil.getTag(),"Chamando controla order order="+order.getIdinstallerorder()+" qtitens="+order.getItens().size());
                    startActivityForResult(intent,1);
                }
            });
            mOrdersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The order is looked up by id and kept in orderExcluir because the
                    // confirmation listener runs later, after this method has returned.
                    InstallerOrder order=(InstallerOrder) view.getTag();
                    orderExcluir=InstallerOrders.getOrderPeloId(context,order.getIdinstallerorder(),null);
                    Log.d(AppUtil.getTag(),"Long Click="+order.getIdinstallerorder()+" qtitens="+order.getItens().size());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyleError);
                    final TextView msg=new TextView(getActivity());
                    alertDialogBuilder.setTitle(R.string.title_remove_order);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_delete);
                    msg.setText(R.string.remove_order_caution);
                    alertDialogBuilder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // remove the order, save and refresh the filtered list
                            mInstallerOrders.removeOrderPeloId(orderExcluir.getIdinstallerorder());
                            Log.d(AppUtil.getTag(),"Pegou as ordens22!!!!!"+mInstallerOrders.getCount());
                            // Saved before the list is refreshed, so a later reload from storage
                            // does not bring the deleted order back.
                            mInstallerOrders.gravaOrdersPreferencias();
                            mAdapterListaOrdensInstalacao.notifyDataSetChanged();
                            mAdapterListaOrdensInstalacao.getFilter().filter(filtro);
                            dialog.cancel();

                        }
                    });
                    alertDialogBuilder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            Log.d(AppUtil.getTag(),"Não Excluiu");
                            dialog.cancel();
                        }
                    });
                    // show can throw when the activity is finishing; the error is only logged and
                    // no deletion happens.
                    try {
                        alertDialogBuilder.setView(msg);
                        alertDialogBuilder.show();
                    }
                    catch (Exception ex){
                        Log.d(AppUtil.getTag(),"Deu erro ao mostrar o dialogo. Provavelmente a Activity estava finalizada.");
                    }
                    // Returning true consumes the long click so the item click listener does not
                    // also open the order.
                    return true;
                }
            });
            FloatingActionButton fabRefreshOrders = mViewFragement.findViewById(R.id.fabRefreshOrders);
            fabRefreshOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(AppUtil.getTag(),"vai fazer refresh orders");
                    try {
                        // The dialog stays up until mHandler gets an OK or ERRO message. getOrders
                        // receives mInstallerOrders.getLastUpdated(), which the filter icon
                        // listener sets to an empty string.
                        ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                        mWebServiceVelotrack.getOrders(mInstallerOrders.getLastUpdated());
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            });
            FloatingActionButton fabHelpOrders = mViewFragement.findViewById(R.id.fabHelpOrders);
            fabHelpOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.chamaHelp(context,0);
                }
            });
            fabHelpOrders.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press saves a default-constructed Installer over the stored one.
                    // Returning false leaves the event unconsumed, so the help click can still run
                    // on release.
                    Installer installer = new Installer();
                    installer.gravaPreferencias(context);
                    return false;
                }
            });
            // Applies the filter from the checkboxes' initial layout states before any refresh.
            verificaCheckboxes();
            if (inicial){
                inicial=false;
                // performClick runs the refresh listener synchronously, which shows the progress
                // dialog and starts getOrders.
                fabRefreshOrders.performClick();
            }
        }
        return mViewFragement;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of requestCode and resultCode, so any return from the order screen
        // shows the orders as currently stored.
        mInstallerOrders.carregaOrdersPreferencias();
        mAdapterListaOrdensInstalacao.notifyDataSetChanged();
        mAdapterListaOrdensInstalacao.getFilter().filter(filtro);
    }

    /**
     * Forwards uri to mListener; when no listener is set the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
