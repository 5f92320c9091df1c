/*
 * Base fragment with helpers that build an explicit intent from a source context and a target
 * class, optionally add one string extra, and launch it through the fragment.
 */
package com.qihoo.seat.kidwidgetlib.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }



    protected void startActivity(Context srcContext, Class<?> targetClass) {
        Intent intent = new Intent(srcContext, targetClass);
        // Fragment.startActivity hands the launch to the host activity.
        startActivity(intent);
    }

    protected void startActivity(Context srcContext, Class<?> targetClass, String key, String value) {
        Intent intent = new Intent(srcContext, targetClass);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    protected void startActivityForResult(Context srcContext, Class<?> targetClass, int requestCode) {
        Intent intent = new Intent(srcContext, targetClass);
        // Because the start goes through the fragment, the result comes back to this fragment's
        // onActivityResult with the caller's requestCode.
        startActivityForResult(intent, requestCode);
    }
}
