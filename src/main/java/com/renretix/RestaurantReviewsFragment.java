/*
 * Shows a restaurant's reviews in a paged list, reading the session, restaurant and fonts by
 * casting getActivity() to RestaurantDetailActivity. loadReviews asks ReviewsService for ten
 * reviews from the current offset. loadCallback handles each page: the first non-empty page builds
 * the adapter, header and rating, later pages are appended, and each non-empty page moves offset
 * on by 10. An empty first page shows the empty state instead. Loading starts when the fragment
 * becomes visible, or when its activity is created while it is visible, and the scroll listener
 * asks for the next page when the list end comes into view. The flags firstPage, loading,
 * loadingMore, hasMore and noReviews are shared by the callbacks, the scroll listener and the
 * lifecycle methods; they stop duplicate requests and let a recreated view restore what was
 * already loaded.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretix.adapters.OrderSummaryAdapter;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Review;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.ReviewsResult;
import com.renretix.services.restaurants.ReviewsService;
import com.renretix.utils.AppPreferences;
import com.tracking.lifecycle.ActivityTracker;

public class RestaurantReviewsFragment extends Fragment {

    /**
     * Latest reviews request, kept so that onDestroyView can dismiss its progress and cancel it.
     */
    private ReviewsService loadTask;
    /**
     * Latest LogService request started by fetchReviews, cancelled in onDestroyView in the same
     * way as loadTask.
     */
    private LogService fetchTask;
    /**
     * True while a page request started by scrolling is in flight, which keeps the scroll listener
     * from starting another.
     */
    private boolean loadingMore = false;
    /**
     * Size of the last non-empty page received; the scroll listener only pages on when it is a
     * multiple of 10.
     */
    private int reviewCount = 0;
    /**
     * True until the first non-empty page has built the adapter and header; after that, pages are
     * appended.
     */
    private boolean firstPage = true;
    /**
     * Index of the first review to request, advanced by 10 for each non-empty page.
     */
    private int offset = 0;
    /**
     * Set when the first request returned no reviews, so onActivityCreated can show the empty
     * state again without reloading.
     */
    private boolean noReviews = false;
    /**
     * Set by loadReviews and not reset on success, so later visibility changes don't reload; it is
     * cleared only in onFailure, or in onDestroyView when no data had arrived.
     */
    boolean loading = false;
    /**
     * Mirrors the last setMenuVisibility value; the error dialog and the load in onActivityCreated
     * depend on it.
     */
    boolean menuVisible = false;
    /**
     * Makes the reviews-viewed preference get written only the first time the fragment becomes
     * visible.
     */
    boolean screenTracked = false;

    /**
     * Built from the first non-empty page and kept when the view is recreated; onActivityCreated
     * attaches it to the new list.
     */
    OrderSummaryAdapter adapter;
    Dialog dialog;
    View rootView;
    /**
     * Loading row at the bottom of the list; a new one is inflated for each scroll-triggered load.
     */
    private View footerView;
    private View headerView;

    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyMessage;

    /**
     * Both methods are empty, so the outcome of fetchReviews has no effect here.
     */
    private ServiceCallback<LogResult> fetchCallback = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult sessionResult) {
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * Cleared once a later page comes back empty; after that the scroll listener stops requesting
     * pages.
     */
    private boolean hasMore = true;

    private ServiceCallback<ReviewsResult> loadCallback = new ServiceCallback<ReviewsResult>() {
        @Override
        public void onResult(ReviewsResult reviewsResult) {
            try {
                // A result with status code 0 is not displayed: it starts fetchReviews with the
                // request name, the session's city and first name. Any other status is handled as
                // a page of reviews.
                if (reviewsResult != null
                        && reviewsResult.statusCode == 0) {
                    fetchReviews("GetRestaurantReviews", ((RestaurantDetailActivity) getActivity()).getSession().getCity() , ((RestaurantDetailActivity) getActivity()).getSession().getFirstName());
                } else {
                    if (reviewsResult.getReviews() != null && !reviewsResult.getReviews().isEmpty()) {
                        // First non-empty page: add the loading footer and the header, then attach
                        // the new adapter.
                        if (firstPage) {
                            adapter = new OrderSummaryAdapter(
                                    getActivity(), reviewsResult.getReviews());
                            LayoutInflater footerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            //Set the footer.
                            footerView = footerInflater.inflate(
                                    R.layout.list_item_reviews_loading, null, false);
                            // Header and footer are added before setAdapter, which ListView on
                            // older Android versions requires; the footer is removed again once
                            // the page is shown.
                            listView.addFooterView(footerView, null, false);
                            LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            //Add Header.
                            headerView = headerInflater.inflate(
                                    R.layout.activity_reviews_header, null, false);
                            TextView rating = (TextView) headerView.findViewById(R.id.tv_rating);
                            rating.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                            TextView commentQuantity = (TextView) headerView.findViewById(R.id.tv_quantity_comments);
                            commentQuantity.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                            // The singular suffix is chosen when this page holds exactly one
                            // review, while the number shown is the restaurant's valid review
                            // count.
                            if (reviewsResult.getReviews().get(0) != null) {
                                if(reviewsResult.getReviews().size() == 1) {
                                    commentQuantity.setText(getString(R.string.number_of_comments_left) + " " + ((RestaurantDetailActivity) getActivity()).restaurant.getValidReviewsCount() + " " + getString(R.string.number_of_comments_right_1));
                                } else {
                                    commentQuantity.setText(getString(R.string.number_of_comments_left) + " " + ((RestaurantDetailActivity) getActivity()).restaurant.getValidReviewsCount() + " " + getString(R.string.number_of_comments_right));
                                }

                            }
                            showRating(rating);
                            listView.addHeaderView(headerView, null, false);
                            firstPage = false;
                            listView.setAdapter(adapter);
                        } else {
                            // Later pages are appended to the adapter that the first page created.
                            for (final Review r : reviewsResult.getReviews()) {
                                adapter.add(r);
                            }
                        }
                        ProgressBar progressScreen = (ProgressBar) rootView.findViewById(R.id.progressScreen);
                        progressScreen.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Read by the scroll listener: a page of 10 gives 10 % 10 == 0, so another
                        // page may be requested, while a page of 7 stops paging.
                        reviewCount = reviewsResult.getReviews().size();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // The loading footer is removed for every page received, first or later.
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                        // Reviews are requested in pages of 10.
                        offset = offset + 10;
                    } else {
                        // An empty first page shows the empty-state views; an empty later page
                        // only ends paging.
                        if (firstPage) {
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyTitle.setVisibility(View.VISIBLE);
                            emptyMessage.setVisibility(View.VISIBLE);
                            ProgressBar progressScreen = (ProgressBar) rootView.findViewById(R.id.progressScreen);
                            progressScreen.setVisibility(View.GONE);
                            noReviews = true;
                        } else {
                            hasMore = false;
                        }
                        listView.removeFooterView(footerView);
                        loadingMore = false;
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while handling a result are only printed to standard output.
                System.out.println(e.toString());
            }

        }

        @Override
        public void onFailure() {
            // loading is cleared so the next visibility change can retry; loadingMore is reset
            // only by the dialog's accept button, which keeps the scroll listener from retrying
            // until then.
            listView.removeFooterView(footerView);
            loading = false;
            // The error dialog appears only while the fragment is visible, and it can only be
            // closed with the accept button.
            if (menuVisible) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_error);
                Button accept = (Button) dialog.findViewById(R.id.accept);
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingMore = false;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Treated as the visible signal: with an attached activity, it marks reviews as viewed once,
     * hides the keyboard and starts loading unless a request has already been made.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        this.menuVisible = visible;
        if (visible) {
            try {
                    if (getActivity() != null) {
                        if (!this.screenTracked) {
                            this.screenTracked = true;
                            AppPreferences.setReviewsViewed(getActivity(), true);
                        }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Skipped when no view has focus.
                            View focused = getActivity().getWindow().getCurrentFocus();
                            if (focused != null) {
                                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                            }
                            // Because loading stays true after a successful request, this loads
                            // only the first time, after a failure, or after the view was torn
                            // down before data arrived.
                            if (!loading) {
                                loadReviews();
                            }
                    }
            } catch (Exception e) {
                System.out.println(e + " Fragment Comment");
            }
        }
    }

    /**
     * Reports the resume to ActivityTracker and logs a FragmentReviews event with the session,
     * restaurant and stored coordinates; any exception, such as from the activity cast, is only
     * printed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try{
            ActivityTracker.activityResumed();
            EventLogger.logEvent("FragmentReviews", ((RestaurantDetailActivity) getActivity()).getSession() , ((RestaurantDetailActivity) getActivity()).restaurant , AppPreferences.getCoordinates(getActivity()));
        }catch (Exception e){
            System.out.println(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with activityResumed in onResume.
        ActivityTracker.activityPaused();
    }

    /**
     * Only finds the views and sets fonts; onActivityCreated relies on these fields being filled.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview_orders);

        emptyImage = (ImageView) rootView.findViewById(R.id.emptyImage);
        emptyTitle = (TextView) rootView.findViewById(R.id.emptyTitle);
        emptyTitle.setTypeface(((RestaurantDetailActivity) getActivity()).fontMedium);
        emptyMessage = (TextView) rootView.findViewById(R.id.emptyMessage);
        emptyMessage.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may return null; the exception that follows is caught and printed,
            // and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        setHasOptionsMenu(false);

        // setOverScrollMode exists only above API level FROYO, hence the guard and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // When the view is recreated after data was loaded, the kept adapter or empty state is
        // restored without a new request; the header is added again because the new ListView
        // starts without it.
        if (adapter != null || noReviews) {
            if (!noReviews) {
                listView.addHeaderView(headerView, null, false);
                listView.setAdapter(adapter);
                ProgressBar progressScreen = (ProgressBar) rootView.findViewById(R.id.progressScreen);
                progressScreen.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                ProgressBar progressScreen = (ProgressBar) rootView.findViewById(R.id.progressScreen);
                progressScreen.setVisibility(View.GONE);
            }
        } else if (menuVisible && !loading){
            Log.e("Info", "activity created info");
            loadReviews();
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                // Paging starts only after the first page has built the adapter.
                if (!firstPage) {
                    // Example: items 20 to 29 visible out of 30, so 20 + 10 == 30 and the end is
                    // reached.
                    boolean endReached = firstVisibleItem + visibleItemCount == totalItemCount;
                    boolean fullPage = reviewCount%10 == 0;
                    // loadingMore is set before the request so that the repeated scroll events
                    // while it runs don't start a second one.
                    if (!loadingMore && endReached && fullPage && hasMore) {
                        loadingMore = true;
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        //Set the footer.
                        footerView = inflater.inflate(R.layout.list_item_reviews_loading, null, false);
                        listView.addFooterView(footerView, null, false);
                        loadReviews();
                    }
                }
            }
        });
    }

    /**
     * Starts a LogService with the three values; its outcome goes to fetchCallback.
     */
    public void fetchReviews(final String deliveryId, final City city, final String sessionKey) {
        this.fetchTask = new LogService(getActivity());
        this.fetchTask.setCallback(this.fetchCallback);
        this.fetchTask.execute(deliveryId, city, sessionKey);
    }

    /**
     * Requests up to 10 reviews for the activity's restaurant from offset; only loadCallback
     * advances offset, so a failed page is retried from the same position.
     */
    public void loadReviews() {
        this.loadTask = new ReviewsService(getActivity(), false);
        this.loadTask.setCallback(this.loadCallback);
        Integer limit = 10;
        loading = true;
        this.loadTask.execute(((RestaurantDetailActivity)getActivity()).restaurant.getId(), offset, limit);
    }

    /**
     * Cancels both requests and resets loadingMore; loading is cleared only if no data had
     * arrived, so a recreated view restores the kept adapter instead of reloading.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.loadTask != null){
            this.loadTask.dismissProgress();
            this.loadTask.cancel(true);
        }
        if (this.fetchTask != null){
            this.fetchTask.dismissProgress();
            this.fetchTask.cancel(true);
        }
        loadingMore = false;
        if (adapter == null && !noReviews) {
            loading = false;
        }
    }

    // Maps the stored rating onto a 0.0 - 5.0 scale in half-point steps.
    private void showRating(TextView rating) {
        String ratingString = ((RestaurantDetailActivity)getActivity()).restaurant.getRating();

        // An empty rating leaves the layout's text in place; a non-numeric one makes
        // Integer.valueOf throw, and the catch in onResult handles it.
        if(ratingString.length() > 0 ){
            Integer newRating = Integer.valueOf(ratingString);
            // Bands of 5 map to half points: 37 falls in 35 to 39 and shows 3.5, negatives show
            // 0.0, and 50 or more shows 5.0.
            if(newRating < 5) {
                rating.setText("0.0");
            } else if(newRating >= 5 && newRating < 10) {
                rating.setText("0.5");
            } else if(newRating >= 10 && newRating < 15) {
                rating.setText("1.0");
            } else if(newRating >= 15 && newRating < 20) {
                rating.setText("1.5");
            } else if(newRating >= 20 && newRating < 25) {
                rating.setText("2.0");
            } else if(newRating >= 25 && newRating < 30) {
                rating.setText("2.5");
            } else if(newRating >= 30 && newRating < 35) {
                rating.setText("3.0");
            } else if(newRating >= 35 && newRating < 40) {
                rating.setText("3.5");
            } else if(newRating >= 40 && newRating < 45) {
                rating.setText("4.0");
            } else if(newRating >= 45 && newRating < 50) {
                rating.setText("4.5");
            } else {
                rating.setText("5.0");
            }


        }

    }
}
