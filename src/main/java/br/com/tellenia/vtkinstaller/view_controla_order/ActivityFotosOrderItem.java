/*
 * Shows and captures five photos for one installer order item, each slot tied to its own photo
 * type from Constants. onCreate loads every slot's record from stored preferences, keyed by the
 * intent's order item id or, when no item is passed, by the IMEI extra, and draws any slot that
 * already has image data. Tapping a slot's image launches the capture screen with that slot's
 * request code. onActivityResult maps the code back to the slot, stores the new Base64 image,
 * saves it, redraws it and sends it through WebServiceVelotrack. The photo records and image views
 * are fields shared by onCreate, the click listeners and the result callback.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrderPhoto;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.model.Photo;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import xdroid.toaster.Toaster;

public class ActivityFotosOrderItem extends AppCompatActivity {

    /**
     * Base request code: the five slots use REQUEST_FOTO through REQUEST_FOTO+4, which is 1 to 5,
     * so the result callback can tell which slot the capture was for.
     */
    private static final int REQUEST_FOTO = 1;
    /**
     * Item received in the intent; when it is null, photos are keyed by the IMEI instead and
     * editing is always enabled.
     */
    private InstallerOrderItem mInstallerOrderItem;
    /**
     * Photo records for the five slots, loaded in onCreate and updated in onActivityResult; each
     * keeps its key and photo type from loading.
     */
    private InstallerOrderPhoto fotoFrenteVeiculo;
    private InstallerOrderPhoto fotoFrenteDocumento;
    private InstallerOrderPhoto fotoVersoDocumento;
    private InstallerOrderPhoto fotoLocalInstalacao;
    private InstallerOrderPhoto fotoOutros;

    private Context context;
    private ImageView imgFotoFrenteVeiculo;
    private ImageView imgFotoFrenteDocumento;
    private ImageView imgFotoVersoDocumento;
    private ImageView imgFotoLocalInstalacao;
    private ImageView imgFotoOutros;
    private ProgressDialog ringProgressDialog;
    /**
     * IMEI extra, used as the photo key only when no order item was passed.
     */
    private String imei;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 2:
                    Toaster.toastLong((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos_order_item);

        context = this;
        Intent it = getIntent();
        mInstallerOrderItem = (InstallerOrderItem) it.getSerializableExtra("InstallerOrderItem");
        imei = (String) it.getSerializableExtra("Imei");

        ViewGroup layout = findViewById(R.id.layout_fotos_order_item);

        // With an item, each slot's record is keyed by the item id plus its photo type.
        if (mInstallerOrderItem!=null) {
            Log.d(AppUtil.getTag(), "Instit=="+mInstallerOrderItem.getIdinstallerorderitem());
            fotoFrenteVeiculo = InstallerOrderPhoto.carregaPreferencias(context, mInstallerOrderItem.getIdinstallerorderitem(), Constants.TIPO_FOTO_ITEM_ORDER_FRENTE_VEICULO);
            fotoFrenteDocumento = InstallerOrderPhoto.carregaPreferencias(context, mInstallerOrderItem.getIdinstallerorderitem(), Constants.TIPO_FOTO_ITEM_ORDER_FRENTE_DOCUMENTO);
            fotoVersoDocumento = InstallerOrderPhoto.carregaPreferencias(context, mInstallerOrderItem.getIdinstallerorderitem(), Constants.TIPO_FOTO_ITEM_ORDER_VERSO_DOCUMENTO);
            fotoLocalInstalacao = InstallerOrderPhoto.carregaPreferencias(context, mInstallerOrderItem.getIdinstallerorderitem(), Constants.TIPO_FOTO_ITEM_ORDER_LOCAL_INSTALACAO);
            fotoOutros = InstallerOrderPhoto.carregaPreferencias(context, mInstallerOrderItem.getIdinstallerorderitem(), Constants.TIPO_FOTO_ITEM_ORDER_OUTROS);

            // The parent order is looked up by the item's order id, and its status decides whether
            // the photo views can be used.
            InstallerOrder mInstallerOrders = InstallerOrders.getOrderPeloId(context, mInstallerOrderItem.getIdinstallerorder(), null);
            // The flag is true only when the order status equals "S"; any other status passes
            // false to both calls.
            layout.setEnabled(mInstallerOrders.getStatus().equals("S"));
            AppUtil.habilitaComponentes(layout,mInstallerOrders.getStatus().equals("S"));
        } else {
            // Caso não tenha item, faz um resgate de foto associado ao imei
            Log.d(AppUtil.getTag(), "foto para imei="+imei);
            // Same five photo types, but keyed by the IMEI string.
            fotoFrenteVeiculo = InstallerOrderPhoto.carregaPreferencias(context, imei, Constants.TIPO_FOTO_ITEM_ORDER_FRENTE_VEICULO);
            fotoFrenteDocumento = InstallerOrderPhoto.carregaPreferencias(context, imei, Constants.TIPO_FOTO_ITEM_ORDER_FRENTE_DOCUMENTO);
            fotoVersoDocumento = InstallerOrderPhoto.carregaPreferencias(context, imei, Constants.TIPO_FOTO_ITEM_ORDER_VERSO_DOCUMENTO);
            fotoLocalInstalacao = InstallerOrderPhoto.carregaPreferencias(context, imei, Constants.TIPO_FOTO_ITEM_ORDER_LOCAL_INSTALACAO);
            fotoOutros = InstallerOrderPhoto.carregaPreferencias(context, imei, Constants.TIPO_FOTO_ITEM_ORDER_OUTROS);
            // Without an item there is no order status to check, so the layout is always enabled.
            layout.setEnabled(true);
            AppUtil.habilitaComponentes(layout,true);
        }

        imgFotoFrenteVeiculo = findViewById(R.id.imgFotoFrenteVeiculo);
        imgFotoFrenteDocumento = findViewById(R.id.imgFotoFrenteDocumento);
        imgFotoVersoDocumento = findViewById(R.id.imgFotoVersoDocumento);
        imgFotoLocalInstalacao = findViewById(R.id.imgFotoLocalInstalacao);
        imgFotoOutros = findViewById(R.id.imgFotoOutros);


        // Only slots whose stored record already holds photo data get a bitmap; the rest keep
        // whatever the layout shows.
        if (fotoFrenteVeiculo.getPhoto()!=null)
            imgFotoFrenteVeiculo.setImageBitmap(fotoFrenteVeiculo.obtemPhotoBitmap());
        if (fotoFrenteDocumento.getPhoto()!=null)
            imgFotoFrenteDocumento.setImageBitmap(fotoFrenteDocumento.obtemPhotoBitmap());
        if (fotoVersoDocumento.getPhoto()!=null)
            imgFotoVersoDocumento.setImageBitmap(fotoVersoDocumento.obtemPhotoBitmap());
        if (fotoLocalInstalacao.getPhoto()!=null)
            imgFotoLocalInstalacao.setImageBitmap(fotoLocalInstalacao.obtemPhotoBitmap());
        if (fotoOutros.getPhoto()!=null)
            imgFotoOutros.setImageBitmap(fotoOutros.obtemPhotoBitmap());

        // Each listener hands its slot's current photo and false to AppUtil.intentFotografa; only
        // the request code tells the slots apart when the result returns.
        imgFotoFrenteVeiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtil.intentFotografa(context, fotoFrenteVeiculo.getPhoto(), false);
                startActivityForResult(i,REQUEST_FOTO);
            }
        });

        imgFotoFrenteDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtil.intentFotografa(context, fotoFrenteDocumento.getPhoto(),false);
                startActivityForResult(i,REQUEST_FOTO+1);
            }
        });

        imgFotoVersoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtil.intentFotografa(context, fotoVersoDocumento.getPhoto(),false);
                startActivityForResult(i,REQUEST_FOTO+2);
            }
        });

        imgFotoLocalInstalacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtil.intentFotografa(context, fotoLocalInstalacao.getPhoto(), false);
                startActivityForResult(i,REQUEST_FOTO+3);
            }
        });

        imgFotoOutros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppUtil.intentFotografa(context, fotoOutros.getPhoto(), false);
                startActivityForResult(i,REQUEST_FOTO+4);
            }
        });

    }


    /**
     * The new image is not read from the data intent; it comes from the Photo record in
     * preferences, and the request code picks the slot to copy it into.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK leave every slot and view unchanged.
        if (resultCode == RESULT_OK){

            // Reads the latest captured image, stored by the capture screen, from preferences.
            Photo mPhoto = Photo.carregaPreferencias(context);
            // If the stored Photo has no data, no slot is changed and nothing is uploaded.
            if (mPhoto.getPhoto()!=null) {
                Log.d(AppUtil.getTag(), "Votou foto=" + mPhoto.getPhoto().length());

                // Example: tapping the installation place image starts the capture with code
                // 1+3=4, so the REQUEST_FOTO+3 branch copies the image into fotoLocalInstalacao
                // and its view.
                if (requestCode == REQUEST_FOTO) {// Foto de frente do veiculo
                    fotoFrenteVeiculo.setPhoto(mPhoto.getPhoto());
                    // The slot is saved locally before the image is decoded, shown and uploaded,
                    // so the stored copy is updated even if a later step throws.
                    fotoFrenteVeiculo.gravaPreferencias(context);
                    // The photo is held as Base64 text, decoded to bytes and then to a Bitmap for
                    // display.
                    byte[] decodedString = Base64.decode(fotoFrenteVeiculo.getPhoto(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgFotoFrenteVeiculo.setImageBitmap(decodedByte);
                    // Sends the updated slot record, with its key and type, to the web service.
                    WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(fotoFrenteVeiculo);
                } else if (requestCode == REQUEST_FOTO+1) {
                    fotoFrenteDocumento.setPhoto(mPhoto.getPhoto());
                    fotoFrenteDocumento.gravaPreferencias(context);
                    byte[] decodedString = Base64.decode(fotoFrenteDocumento.getPhoto(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgFotoFrenteDocumento.setImageBitmap(decodedByte);
                    WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(fotoFrenteDocumento);
                } else if (requestCode == REQUEST_FOTO+2) {
                    fotoVersoDocumento.setPhoto(mPhoto.getPhoto());
                    fotoVersoDocumento.gravaPreferencias(context);
                    byte[] decodedString = Base64.decode(fotoVersoDocumento.getPhoto(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgFotoVersoDocumento.setImageBitmap(decodedByte);
                    WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(fotoVersoDocumento);
                } else if (requestCode == REQUEST_FOTO+3) {
                    fotoLocalInstalacao.setPhoto(mPhoto.getPhoto());
                    fotoLocalInstalacao.gravaPreferencias(context);
                    byte[] decodedString = Base64.decode(fotoLocalInstalacao.getPhoto(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgFotoLocalInstalacao.setImageBitmap(decodedByte);
                    WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(fotoLocalInstalacao);
                } else if (requestCode == REQUEST_FOTO+4) {
                    fotoOutros.setPhoto(mPhoto.getPhoto());
                    fotoOutros.gravaPreferencias(context);
                    byte[] decodedString = Base64.decode(fotoOutros.getPhoto(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgFotoOutros.setImageBitmap(decodedByte);
                    WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(fotoOutros);
                }
            }
        }
    }


}
