/*
 * Inflates the radio screen layout, keeps its toolbar and status bar views, and sets the host's
 * action bar title to the station name; onCreate, which runs before onCreateView, registers for
 * the options menu.
 */
package obnobex.mactechinteractiv.obnobex.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.inmystream.radiox.R;

import obnobex.mactechinteractiv.obnobex.MainActivity;

public class FragmentRadio extends Fragment {

    View v;
    Toolbar toolbar;
    FrameLayout statusBar;

    private ShareActionProvider mShareActionProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_radio, container, false);
        // These lookups expect fragment_radio to hold both ids, and the title call after them
        // needs the host to be MainActivity with a support action bar, or the cast or call fails.
        toolbar = v.findViewById(R.id.toolbar);
        statusBar = v.findViewById(R.id.statusBar);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Sample FM");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  Notify activity that this fragment has an options menu
        setHasOptionsMenu(true);
    }
}
