/*
 * Loads the statistics of one forum module and shows them as a card of label/value rows, or an
 * empty view when there is nothing to show. onActivityCreated reads the module id, looks up the
 * module, hides both views and starts a StatisticsLoadTask. The task opens a session if the module
 * has none, fetches the statistics, then turns each non-null count into a formatted row and fades
 * out the progress bar. The refresh menu item and an activity result with request code 111 start a
 * new load. A theme background of exactly "DARK" picks the dark layouts and title colour.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.response.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zz.shoot.scorelm.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{

    /**
     * Set in onCreate and read by onCreateView, the menu, both cards and the load task, so
     * onCreate has to run before any of them.
     */
    protected ApplicationContext appContext;
    /**
     * Bundle.getLong gives 0 when the "ARG_MODULE_ID" argument is absent, and that id is then used
     * for lookup, session and fetch alike.
     */
    protected long moduleId;
    /**
     * Most recently started load; the refresh item checks its state so taps do not stack loads.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Looked up in onActivityCreated; after each load exactly one of this card and emptyView is
     * visible.
     */
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * Looked up once per onActivityCreated; only its session is read, at the start of every load.
     */
    private ForumModule forumModule;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so no refresh icon appears.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode and data are ignored, and unlike the refresh item this starts a new task even
        // while an earlier one is still running.
        if (requestCode == 111)
        {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Case-sensitive match; any other value, including "dark", falls through to the light
        // layout.
        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
        {
            // Inflated with a null root, so the layout's root is not given layout params from the
            // container; the fragment manager attaches the returned view itself.
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        moduleId = getArguments().getLong("ARG_MODULE_ID");

        forumModule = appContext.forumManager.getModule(moduleId);

        // Found through the activity rather than getView(); both views start hidden so neither
        // shows until the first result arrives.
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // First load; the result decides which of the two hidden views becomes visible.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try
        {
            // set refresh icon contrasting with the action bar colour
            MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
            // parseColor throws IllegalArgumentException on a malformed colour string; the catch
            // then leaves whatever icon the menu resource declares.
            int color = Color.parseColor(appContext.appConfig.theme.ActionBarBgColor);
            // A white contrast colour means a dark action bar, so the white icon is used; any
            // other contrast colour picks the black icon.
            if (ColorUtils.getContrastColor(color) == Color.WHITE)
            {
                menu_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            }
            else
            {
                menu_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // A new load starts only if none was started yet or the last one reports FINISHED;
                // in any other state the tap is ignored.
                if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED)
                {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // CARD for STATISTICS START
    /**
     * Card listing the forum statistics as label/value rows.
     */
    public final class StatisticsCard extends a_2
    {
        /**
         * Assigned by onPostExecute right after construction and read in c(), which dereferences
         * it, so it must be set before rows are built.
         */
        List<StatisticsItem> items;
        /**
         * Replaced with a fresh list on every call to c(), so rows from an earlier build are not
         * reused.
         */
        private List<c_2> rows;

        public StatisticsCard(Context context)
        {
            super(context);
        }

        @Override
        protected void b()
        {
            a(false);
        }

        @Override
        protected i a()
        {
            // The header is titled with the statistics string; its imageUrl stays unset here, so
            // its a(View) hides the icon view.
            StatisticsHeaderCard statisticsHeaderCard = new StatisticsHeaderCard(v);
            statisticsHeaderCard.A = getString(R.string.statistics);
            return statisticsHeaderCard;
        }

        @Override
        protected List<c_2> c()
        {
            rows = new ArrayList<c_2>();

            // Rows follow the order onPostExecute added items: threads, posts, members, active
            // members, online, guests, each with the same list icon.
            for (StatisticsItem item : items)
            {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View a(final c_2 row, View view)
        {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            // The cast holds because c() creates nothing but StatisticsRow instances.
            StatisticsRow statisticsRow = (StatisticsRow) row;

            labelView.setText(statisticsRow.label);
            // Values longer than 20 characters are cut: a 25-character value shows its first 19
            // characters plus "...", 22 in all, while a 20-character value shows in full.
            if (statisticsRow.value.length() > 20)
            {
                valueView.setText(statisticsRow.value.substring(0, 19) + "...");
            }
            else
            {
                valueView.setText(statisticsRow.value);
            }

            imageView.setImageResource(statisticsRow.iconRes);
            // Fixed blue tint with alpha 200 of 255, applied the same way in both themes.
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d()
        {
            // Same theme test as onCreateView, so rows match the fragment's layout.
            if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * One label/value row of the statistics card; a click shows the full value in a toast.
         */
        public final class StatisticsRow extends a_3
        {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(b_2 parentCard)
            {
                super(parentCard);
                // The listener is registered in the constructor and gets the clicked row back,
                // which it casts to read the value; the toast shows the whole value, including any
                // part cut off in the list.
                a(new d_2()
                {
                    @Override
                    public void a(c_2 card)
                    {
                        StatisticsRow clickedRow = (StatisticsRow) card;
                        Toast.makeText(appContext, clickedRow.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Header of the statistics card with its title and an optional icon loaded from a URL.
         */
        public final class StatisticsHeaderCard extends i
        {
            public String imageUrl;

            public StatisticsHeaderCard(Context context)
            {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void a(View view)
            {
                // With no view there is nothing to bind, so neither the icon nor the title is
                // touched.
                if (view == null) return;

                SimpleDraweeView profileImage = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (profileImage != null)
                {
                    // TextUtils.isEmpty treats null and "" alike, so either hides the icon view.
                    if (TextUtils.isEmpty(imageUrl))
                    {
                        profileImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        try
                        {
                            // Passing the old controller lets Fresco reuse it when the header is
                            // bound again; tap-to-retry is off, so a failed load stays failed, and
                            // a bad URL is only logged.
                            profileImage.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
                                    .setOldController(profileImage.getController()).build());
                        }
                        catch (Exception ex)
                        {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                // inner title
                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null)
                {
                    // Shows the string stored on the header in StatisticsCard.a(), coloured per
                    // theme below.
                    title.setText(A);

                    if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
                    {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    }
                    else
                    {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    // CARD for STATISTICS END

    final class ProgressAnimationListener implements Animation.AnimationListener
    {

        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Hides the bar once the fade ends; a view animation without fill-after restores the
            // view afterwards, so without this the bar would reappear.
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class StatisticsLoadTask extends BackgroundTask
    {
        @Override
        protected final void onPostExecute(Object result)
        {
            // The result is null when loadStatistics caught an exception, and the checks below
            // treat that as a failure.
            ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

            // Once detached, getString and getActivity no longer work, so a late result is dropped
            // before any view or resource is touched.
            if (!isAdded())
            {
                return;
            }

            // Success needs both the success flag and a non-null payload; otherwise the else
            // branch shows the empty view.
            if (serviceResult != null && serviceResult.success && serviceResult.data != null)
            {

                // A default DecimalFormat groups by the device locale, so 12345 becomes "12,345"
                // in US English.
                DecimalFormat formatter = new DecimalFormat();
                List<StatisticsItem> items = new ArrayList<StatisticsItem>();
                // Each count is optional; a null count adds no row, so the card lists only counts
                // the service returned.
                if (serviceResult.data.totalThreads != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_threads);
                    item.value = formatter.format(serviceResult.data.totalThreads);
                    items.add(item);
                }
                if (serviceResult.data.totalPosts != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_posts);
                    item.value = formatter.format(serviceResult.data.totalPosts);
                    items.add(item);
                }
                if (serviceResult.data.totalMembers != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_members);
                    item.value = formatter.format(serviceResult.data.totalMembers);
                    items.add(item);
                }
                if (serviceResult.data.activeMembers != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.active_members);
                    item.value = formatter.format(serviceResult.data.activeMembers);
                    items.add(item);
                }
                if (serviceResult.data.totalOnline != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.total_online);
                    item.value = formatter.format(serviceResult.data.totalOnline);
                    items.add(item);
                }
                if (serviceResult.data.guestOnline != null)
                {
                    StatisticsItem item = new StatisticsItem();
                    item.label = getString(R.string.guest_online);
                    item.value = formatter.format(serviceResult.data.guestOnline);
                    items.add(item);
                }
                // If all six counts are null the empty view is shown even though the request
                // succeeded.
                if (items.size() > 0)
                {
                    StatisticsCard statsCardData = new StatisticsCard(appContext);
                    statsCardData.items = items;
                    statsCardData.w();

                    // The first load attaches the card with setCard; later loads, such as a
                    // refresh, pass the new card to the existing view's a method instead.
                    if (statsCard.getCard() == null)
                    {
                        statsCard.setCard(statsCardData);
                    }
                    else
                    {
                        statsCard.a(statsCardData);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // On failure the card is hidden, and a toast appears only for a non-empty server
                // message, so a caught exception shows no toast.
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0)
                {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // The view can be gone by now; the fade runs only when it exists, and a missing
            // progress view is logged instead of crashing.
            if (getView() != null)
            {
                try
                {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    animation.setAnimationListener(new ProgressAnimationListener(progressBar));
                    progressBar.startAnimation(animation);
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final Object doInBackground()
        {
            // Whatever loadStatistics returns, possibly null, is handed to onPostExecute as an
            // Object.
            return loadStatistics();
        }

        @Override
        protected final void onPreExecute()
        {
            try
            {
                // getView() can be null before the view exists; the resulting exception is only
                // logged and the load still proceeds.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled()
        {
        }

        private ServiceResult<ForumStatistics> loadStatistics()
        {
            ServiceResult<ForumStatistics> serviceResult = null;

            try
            {
                // The session is opened only when the module has none, then statistics are
                // requested for the same module id.
                if (forumModule.session == null)
                {
                    appContext.forumManager.openSession(moduleId);
                }
                serviceResult = appContext.forumManager.getStatistics(moduleId);
            }
            catch (Exception ex)
            {
                // Any exception, including one from a missing module, becomes a null result, which
                // onPostExecute shows as the empty view with no message.
                ErrorLogger.log(ex);
                serviceResult = null;
            }
            return serviceResult;
        }
    }
}
