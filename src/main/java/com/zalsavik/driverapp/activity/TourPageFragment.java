/*
 * Shows one page of the onboarding tour as an image. The drawable resource id is passed to
 * newInstance and read back from the fragment arguments in onCreateView.
 */
package com.zalsavik.driverapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsavik.driverapp.R;

public class TourPageFragment extends Fragment {

	int PageRes;
	
	public static TourPageFragment newInstance(int pageRes) {
		TourPageFragment f = new TourPageFragment();
		// Kept in the arguments, which the system hands back when it recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("pageRes", pageRes);
		f.setArguments(args);
	  
		return f;
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                    Bundle savedInstanceState) {
		 
	 	// Inflated without a parent, so the layout's root layout parameters are not resolved
	 	// against the container.
	 	View root = inflater.inflate(R.layout.tour_page_fragment, null);
	 	PageRes = getArguments().getInt("pageRes");

	 	ImageView image = (ImageView) root.findViewById(R.id.pageImage);
	 	// The drawable is set as the view's background, not its image source.
	 	image.setBackgroundDrawable(getResources().getDrawable(PageRes));
	   
	 	return root;
	 }	
}
