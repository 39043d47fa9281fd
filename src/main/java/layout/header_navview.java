package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import melvavex.ras.iandc.byronet.com.zona3si.R;

/**
 * Fragmento con la cabecera del menu lateral: el logo de la empresa y el usuario.
 */
public class header_navview extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager adds the returned view.
        return inflater.inflate(R.layout.header_navview, container, false);
    }
}
