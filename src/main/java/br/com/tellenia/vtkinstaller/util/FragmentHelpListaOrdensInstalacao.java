/*
 * Builds the help screen for the installation-order list. It inflates the help layout, puts five
 * icons into its image views and loads HTML help text from a string resource into a WebView. It
 * then tints the first three icons green and the last two red. The help view is built only in
 * onCreateView; onCreate adds nothing beyond the base behaviour.
 */
package br.com.tellenia.vtkinstaller.util;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;

/**
 * Fragmento para exibicao da página de Help do sistema
 */
public class FragmentHelpListaOrdensInstalacao extends Fragment
{
    private OnFragmentInteractionListener mListener;

    public FragmentHelpListaOrdensInstalacao()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_help_lista_ordens_instalacao, container, false);

        //--- ATUALIZANDO AS IMAGENS

        ImageView imageView1 = view.findViewById(R.id.imageView1);
        ImageView imageView2 = view.findViewById(R.id.imageView2);
        ImageView imageView3 = view.findViewById(R.id.imageView3);
        ImageView imageView4 = view.findViewById(R.id.imageView4);
        ImageView imageView5 = view.findViewById(R.id.imageView5);

        // The icons come from platform drawables, except the checkmark, which is from the app's
        // mipmap resources.
        imageView1.setImageResource(android.R.drawable.ic_media_pause);
        imageView2.setImageResource(android.R.drawable.ic_media_play);
        imageView3.setImageResource(android.R.drawable.star_off);
        imageView4.setImageResource(R.mipmap.checkmark);
        imageView5.setImageResource(android.R.drawable.ic_delete);

        //--- CARREGANDO O HELP
        WebView mWebView = view.findViewById(R.id.webView1);
        // The HTML comes from the help_load string resource and is loaded as UTF-8 text, not from
        // a URL.
        mWebView.loadData(getString(R.string.help_load), "text/html; charset=utf-8", "utf-8");

        // The colour is parsed as #AARRGGBB, so the leading ff makes it fully opaque.
        // setColorFilter then tints the icon's pixels with it.
        int corImagemVerde = Color.parseColor("#ff99cc00");
        imageView1.setColorFilter(corImagemVerde);
        imageView2.setColorFilter(corImagemVerde);
        imageView3.setColorFilter(corImagemVerde);

        // Uses the same ARGB format for the red applied to the last two icons.
        int corImagemVermelho = Color.parseColor("#ffcc0000");
        imageView4.setColorFilter(corImagemVermelho);
        imageView5.setColorFilter(corImagemVermelho);

        return view;
    }

    /**
     * Callback contract declared for a host that wants URI events from this fragment.
     */
    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }

}
