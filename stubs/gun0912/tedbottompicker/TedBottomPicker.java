// Stand-in for the TedBottomPicker library (not served by any registry): opens the system image picker.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TedBottomPicker extends Fragment {
    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public static class Builder {
        private final TedBottomPicker picker = new TedBottomPicker();

        /**
         * The context is ignored in this stub, whereas the library's builder keeps it to build its
         * picker view.
         */
        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            picker.listener = listener;
            return this;
        }

        public TedBottomPicker create() {
            return picker;
        }
    }

    private OnImageSelectedListener listener;

    public void show(FragmentManager fm) {
        fm.beginTransaction().add(this, "TedBottomPicker").commit();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && listener != null)
            listener.onImageSelected(data.getData());
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
