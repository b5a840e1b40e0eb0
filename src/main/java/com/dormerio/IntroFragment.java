/*
 * One page of the intro slides. newInstance puts the page index into the arguments, onCreate reads
 * it back, and onCreateView fills a shared layout with the picture, background colour and text for
 * that index.
 */
package com.dormerio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormerio.util.Util;

public class IntroFragment extends Fragment {

    /**
     * Argument key; newInstance writes with it and onCreate reads with it, so both must use the
     * same string.
     */
    private static String POSITION = "position";

    private OnFragmentInteractionListener mListener;

    Context context;
    int position;

    public IntroFragment() {
    }


    /**
     * Passing the index through arguments rather than a constructor lets the system recreate the
     * fragment showing the same page.
     */
    public static IntroFragment newInstance(int position) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the index stays at 0, the int default, so the first slide is shown.
        if (getArguments() != null) {
            position = getArguments().getInt(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.the_item, container, false);
        ImageView image = view.findViewById(R.id.image);
        ImageView back = view.findViewById(R.id.background);
        TextView tv = view.findViewById(R.id.text);
        tv.setTypeface(Util.getPrimaryTypeFace(tv.getContext()));
        // Only indexes 0 to 3 are filled in; any other index shows the layout as inflated, with no
        // picture or text set here. Page 3 reuses the second page's background colour.
        switch (position) {
            case 0:
                image.setImageResource(R.drawable.intro_1);
                back.setBackgroundColor(getResources().getColor(R.color.intro_back_1));
                tv.setText(getString(R.string.intro_1));
                break;
            case 1:
                image.setImageResource(R.drawable.intro_2);
                back.setBackgroundColor(getResources().getColor(R.color.intro_back_2));
                tv.setText(getString(R.string.intro_2));
                break;
            case 2:
                image.setImageResource(R.drawable.intro_3);
                back.setBackgroundColor(getResources().getColor(R.color.intro_back_3));
                tv.setText(getString(R.string.intro_3));
                break;
            case 3:
                image.setImageResource(R.drawable.intro_ostad);
                back.setBackgroundColor(getResources().getColor(R.color.intro_back_2));
                tv.setText(getString(R.string.intro_ostad));
                break;
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
