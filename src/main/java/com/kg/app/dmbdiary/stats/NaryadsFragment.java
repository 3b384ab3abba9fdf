/*
 * Builds the naryads statistics screen: a pie chart of naryad totals goes into the chart
 * container, and one tappable total row per naryad goes into the root list.
 */
package com.kg.app.dmbdiary.stats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kg.app.dmbdiary.R;

public class NaryadsFragment extends Fragment {

  private View root;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    root = inflater.inflate(R.layout.fragment_stat, container, false);

    LinearLayout llRoot = (LinearLayout) root.findViewById(R.id.l_root);

    LinearLayout llDark = (LinearLayout) root.findViewById(R.id.l_chart);

    StatViewUtils.addNaryadPieView(llDark, getActivity());

    StatViewUtils.addTagOrNaryadView(llRoot, getActivity(), false);

    return root;
  }
}
