/*
 * Shows five walkthrough pages, one at a time, inside bodylayout and changes the page on
 * horizontal flings. Touches on the body go to a GestureDetector. A fling of more than 50 px
 * leftward calls moveNext, and one of more than 50 px rightward calls movePrev. Each keeps indexer
 * within 0..4, swaps the single attached page and calls setIndexerDot. That updates the dots and,
 * through QuickStart's static methods, keeps the background only on page 0 and the start-now link
 * only on page 4. Once the view exists, the fragment asks for storage and location permissions
 * through TedPermission.
 */
package com.braveto.w22.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.braveto.hekaplus.R;

import java.util.ArrayList;

public class QuickStartContentFramgment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private View view;
    private ViewGroup mContainer;
    private LinearLayout bodyLayout;
    private LinearLayout indexerLayout;
    private View[] contentViews;
    /**
     * Must equal both the number of pages in contentViews and the number of dot children in
     * qs_indexer, because setIndexerDot calls getChildAt for every index below it.
     */
    private static final int QUICKSTART_STEPS = 5;
    /**
     * Index of the attached page; its default of 0 matches the page added in onCreateView.
     */
    private int indexer;

    /**
     * Distance is in pixels and velocity in pixels per second, as GestureDetector reports them.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 5;

    private boolean isSkip;
    private boolean isGesture;

    private GestureDetector gestureDetector;
    private LayoutInflater layoutInflater;

    private GestureDetector.SimpleOnGestureListener mgListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("Quickstart", "starting");
            // A positive e1-minus-e2 x difference means the finger moved left. Starting at x=300
            // and ending at x=200 gives 100, which is more than 50, so the next page is shown;
            // returning true marks the fling as consumed.
            if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                moveNext();
                return true;
            } else if ((e1.getX() - e2.getX()) < -FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                movePrev();
                return true;
            }
            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_quickstart_body, container, false);
        layoutInflater = LayoutInflater.from(view.getContext());

        bodyLayout = (LinearLayout) view.findViewById(R.id.bodylayout);
        indexerLayout = (LinearLayout) view.findViewById(R.id.qs_indexer);
        gestureDetector = new GestureDetector(bodyLayout.getContext(), mgListener);

        bodyLayout.setOnTouchListener(this);
        bodyLayout.setClickable(true);
        bodyLayout.setLongClickable(true);


        // All pages are inflated up front with no parent, so moveNext and movePrev can detach and
        // reattach the same instances, and only one is in bodyLayout at a time.
        contentViews = new View[QUICKSTART_STEPS];
        contentViews[0] = layoutInflater.inflate(R.layout.activity_quickstart_content1, null);
        contentViews[1] = layoutInflater.inflate(R.layout.activity_quickstart_content2, null);
        contentViews[2] = layoutInflater.inflate(R.layout.layout_heka_quick_start_1, null);
        contentViews[3] = layoutInflater.inflate(R.layout.activity_quickstart_content3, null);
        contentViews[4] = layoutInflater.inflate(R.layout.activity_quickstart_content4, null);


        bodyLayout.addView(contentViews[0]);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_linkwizard:
                        Toast.makeText(v.getContext(), "skip", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ask for the permission
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }

        };


        // Requests both storage and location permissions in one check; the titles, messages and
        // button text are shown in TedPermission's own dialogs.
        TedPermission.with(getContext())
                .setPermissionListener(permissionlistener)
                .setRationaleTitle("Location & Storage Permissions")
                .setDeniedTitle("Permission denied")
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("bla bla")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Marks one dot active and the rest inactive, then drives QuickStart. For index 4, dot 4 turns
     * active, the background is removed because the index is not 0, and start-now replaces skip.
     */
    private void setIndexerDot(int index) {
        for (int i = 0; i < QUICKSTART_STEPS; i++) {
            if (i == index) {
                indexerLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_active);
            } else {
                indexerLayout.getChildAt(i).setBackgroundResource(R.drawable.dot_inactive);
            }
        }
        if (index == 0) {
            QuickStart.updateBackground(true);
        } else {
            QuickStart.updateBackground(false);
        }
        if (index == 4) {
            QuickStart.switchStartnow(true);
        } else {
            QuickStart.switchStartnow(false);
        }
    }

    /**
     * Increments first and undoes the step at the end. From 4 it reaches 5, which equals
     * QUICKSTART_STEPS, so it goes back to 4 and nothing changes. From 1, page 1 is removed, page
     * 2 is added and dot 2 is lit.
     */
    private void moveNext() {
        indexer++;
        if (indexer == QUICKSTART_STEPS) {
            indexer--;
            return;
        }
        bodyLayout.removeView(contentViews[indexer - 1]);
        bodyLayout.addView(contentViews[indexer]);
        setIndexerDot(indexer);
    }

    /**
     * Mirrors moveNext. From 0 it reaches -1 and is reset to 0 with no view change; otherwise the
     * page above the new index is swapped out.
     */
    private void movePrev() {
        indexer--;
        if (indexer == -1) {
            indexer = 0;
            return;
        }
        bodyLayout.removeView(contentViews[indexer + 1]);
        bodyLayout.addView(contentViews[indexer]);
        setIndexerDot(indexer);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector consumes the event it is swallowed; otherwise the fragment's root
        // view, not bodyLayout, handles it, and its result decides whether the touch sequence
        // keeps arriving here.
        isGesture = gestureDetector.onTouchEvent(event);
        if (isGesture) return true;
        return view.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

}
