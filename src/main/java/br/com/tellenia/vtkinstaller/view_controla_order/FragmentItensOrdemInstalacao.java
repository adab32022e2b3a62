/*
 * Lists the items of one installer order, opens an item's detail screen, and refreshes the list
 * from the server. onCreateView builds the view a single time and registers mHandler with the
 * shared WebServiceVelotrack, which reports the result of getOrderItems through it. After the
 * detail activity returns, the order is reloaded from storage by id and its items are handed to
 * the adapter. The refresh button opens a progress dialog that mHandler closes on success or on
 * error. onDestroy removes the handler.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.UnknownHostException;

import xdroid.toaster.Toaster;

public class FragmentItensOrdemInstalacao extends Fragment {

    private Context context;
    private WebServiceVelotrack mWebServiceVelotrack;
    private InstallerOrder mInstallerOrder;
    private ProgressDialog ringProgressDialog;

    private AdapterItensOrder mAdapterItensOrder;
    private View mViewFragement;

    public static FragmentItensOrdemInstalacao newInstance(String param1, String param2) {
        return new FragmentItensOrdemInstalacao();
    }

    public FragmentItensOrdemInstalacao() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(mViewFragement == null){

            context = getActivity();

            mViewFragement = inflater.inflate(R.layout.fragment_itens_ordem_instalacao, container, false);


            // Pega o WebService que foi criado no começo
            mWebServiceVelotrack = WebServiceVelotrack.getInstance(context);

            // Results of item downloads reach this fragment through mHandler.
            WebServiceVelotrack.getInstance(context).setItensOrdersHandler(mHandler);

            // Pega a mInstallerOrder que foi passada no Intent da ActivityControlaOrders
            mInstallerOrder = (InstallerOrder)getActivity().
                    getIntent().getSerializableExtra("InstallerOrder");

            // Reading getItens().size() here assumes the order from the intent always has an item
            // list.
            Log.d(AppUtil.getTag(), "InstallerOrder frag itens="+mInstallerOrder.getIdinstallerorder()+" qtitens="+mInstallerOrder.getItens().size() );

            ListView listView = mViewFragement.findViewById(R.id.lstItensOrder);

            mAdapterItensOrder = new AdapterItensOrder(((ActivityControlaOrders)
                    getActivity()), mInstallerOrder.getItens(), R.layout.activity_linha_itens_order);

            listView.setAdapter(mAdapterItensOrder);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row's InstallerOrderItem is taken from the row view's tag, not from
                    // position, so the adapter must tag each row with its item.
                    InstallerOrderItem orderItem = (InstallerOrderItem) view.getTag();

                    Log.d(AppUtil.getTag(), "Item vei="+orderItem.getVehicle()+" devcode="+orderItem.getDevice_code());

                    Intent intent = new Intent(context, ActivityDetalheOrderItem.class);

                    intent.putExtra("InstallerOrderItem", orderItem);

                    // onActivityResult checks neither the request code nor the result code, so any
                    // return from the detail screen reloads the list.
                    startActivityForResult(intent, 1);


                }
            });

            mViewFragement.findViewById(R.id.button_refresh_itens_order).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog cannot be cancelled by the user and is closed by
                            // mHandler.
                            ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait),
                                    getString(R.string.loading), true);

                            try {
                                // The outcome comes back as a message to mHandler, not as a return
                                // value.
                                mWebServiceVelotrack.getOrderItems(mInstallerOrder);
                             } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }


                        }
                    });

            FloatingActionButton fabHelp = mViewFragement.findViewById(R.id.fabHelp);
            fabHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtil.chamaHelp(context, 3);
                }
            });

        } // Fim do if de criação

        return mViewFragement;

    } // fim onCreateView

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Reloading by id picks up any changes that the detail activity saved for this order's
        // items.
        mInstallerOrder = InstallerOrders.getOrderPeloId(context, mInstallerOrder.getIdinstallerorder(),  null);

        mAdapterItensOrder.setaArrayItens(mInstallerOrder.getItens());
        mAdapterItensOrder.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared service must not keep this fragment once it is gone.
        if (mWebServiceVelotrack != null) {
            mWebServiceVelotrack.setItensOrdersHandler(null);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private OnFragmentInteractionListener mListener;

    // The Handler that gets information back from the WebServiceVelotrack
    private final Handler mHandler = new Handler() {

        // Only the success and error codes are handled; any other message code is ignored.
        @Override
        public void handleMessage(Message msg) {
            String statusMsg = "";
            switch (msg.what) {

                case Constants.MSGITENSORDERS_GETITENSORDERS_OK: // Itens da order recebidos
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    } // fim ringProgressDialog

                    Log.d(AppUtil.getTag(), "Pegou itens da order qt="+mInstallerOrder.getItens().size());
                    for(int i = 0; i < mInstallerOrder.getItens().size(); i++){
                        Log.d(AppUtil.getTag(), "iditem="+mInstallerOrder.getItens().get(i).getIdinstallerorderitem());
                    }

                    // The order is not reloaded here; the adapter is only told to redraw, so the
                    // new items must already be in the list it holds.
                    mAdapterItensOrder.notifyDataSetChanged();

                    break;
                case Constants.MSGITENSORDERS_GETITENSORDERS_ERRO: // Erro

                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    } // fim ringProgressDialog

                    // An error message carries its text in msg.obj, which is shown as a long
                    // toast.
                    statusMsg = (String) msg.obj;
                    Toaster.toastLong(statusMsg);
                    break;
                default:

                    break;
            }
        }
    }; // Fim do HANDLER

}
