package app.investigate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.claims.ProgressHelper;

import com.minolia.ottobuddy.R;

/**
 * Shared base for claim screens: exposes the "fragment_type" argument and dismisses any showing
 * progress indicator when the view is torn down.
 */
public class BaseFragment extends Fragment {

    public String getFragmentType() {
        if (getArguments() != null) {
            return getArguments().getString("fragment_type");
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onDestroyView() {
        ProgressHelper.getInstance().hideProgress(getActivity());
        super.onDestroyView();
    }
}
