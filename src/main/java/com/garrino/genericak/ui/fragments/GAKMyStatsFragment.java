/*
 * Shows the current user's quiz statistics: a score-over-time line chart for either mini series or
 * simulations, and a list of per-category bar charts of right versus wrong answers. An integer
 * module flag read from the theme decides which sections exist. onCreateView inflates only the
 * needed view stubs, and onViewCreated wires the chart and the optional series/simulations toggle.
 * Loaders are restarted in onStart and destroyed in onStop, and onLoadFinished routes each cursor
 * to the matching update method. Only one of the two score loaders runs at a time, and the toggle
 * swaps which one.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.StatsQuizByCategoryListCursorLoader;
import com.garrino.genericak.loaders.StatsQuizListCursorLoader;
import com.garrino.genericak.utils.DrawableHelper;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.GenericAKUtils;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.cyvivik.feedget.learning.ui.GenericActivity;
import com.cyvivik.feedget.learning.utils.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GAKMyStatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids: the two score loaders share one chart, and the third feeds the per-category
     * list.
     */
    private static final int LOADER_STAT_SERIES = 1507051120;
    private static final int LOADER_STAT_SIMULATIONS = 1507051158;
    private static final int LOADER_STAT_QUIZ_CATEGORY = 1510261838;
    /**
     * Module codes tested against moduleChooserFlag through GenericAKUtils.needModule.
     */
    private static final int PROGRESS_SIMULATION = 1;
    private static final int PROGRESS_MINI_SERIE = 2;
    private static final int PROGRESS_FULL = 3;
    private static final int PERCENT_SUCCESS = 4;

    /**
     * Read from the theme in onCreateView. Every later step, from stub inflation to loader
     * handling, depends on it having been read first.
     */
    private int moduleChooserFlag;

    private LineChart scoreLineChart;
    private ImageView emptyChart;
    
    private LinearLayout thematicsList;
    
    private TextView seriesButton;
    private TextView simulationsButton;

    /**
     * Duration in milliseconds passed to animateY each time the score chart is refreshed.
     */
    private int chartAnimationDuration = 1500;

    /**
     * True selects the mini-series score loader and false selects the simulations loader. It
     * defaults to true.
     */
    private boolean showMiniSeries = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the stub checks below, which test the flag it sets.
        initThemedItems(getActivity());

        View view = inflater.inflate(R.layout.gak_fragment_my_stats, container, false);
        // Either progress module brings in the score chart section. The percent-success module
        // separately brings in the per-category list.
        if (GenericAKUtils.needModule(PROGRESS_SIMULATION, moduleChooserFlag) ||
                GenericAKUtils.needModule(PROGRESS_MINI_SERIE, moduleChooserFlag)) {
            ((ViewStub) view.findViewById(R.id.stub_my_stats_progress)).inflate();
        }
        
        if (GenericAKUtils.needModule(PERCENT_SUCCESS, moduleChooserFlag)) {
            ((ViewStub) view.findViewById(R.id.stub_my_stats_thematic)).inflate();
        }
       
        return view;
    }

    private void initThemedItems(Context mContext) {
        // Takes the stat-module integer from the GAK_screenStatStyle attribute of the current
        // theme.
        moduleChooserFlag =  GAK_ResourcesHelper.getIntegerInStyleableResId(
                mContext,
                R.styleable.GAK_screenStatStyle_GAK_statModule,
                R.styleable.GAK_screenStatStyle,
                R.attr.GAK_screenStatStyle
        );
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        if (GenericAKUtils.needModule(PROGRESS_SIMULATION, moduleChooserFlag) ||
                GenericAKUtils.needModule(PROGRESS_MINI_SERIE, moduleChooserFlag)) {
            // Runs only when the progress stub was inflated. The empty-chart placeholder is looked
            // up inside the chart view itself.
            initScoreLineChart(contentView);
            emptyChart = (ImageView) scoreLineChart.findViewById(R.id.emptyChart);
            emptyChart.setImageDrawable(DrawableHelper.attemptVectorLoading(getActivity(), R.drawable.empty_chart));

            // With the full-progress module, both buttons are shown so the user can switch. Their
            // colors are set here for the default mini-series choice.
            if (GenericAKUtils.needModule(PROGRESS_FULL, moduleChooserFlag)) {
                seriesButton = (TextView) contentView.findViewById(R.id.seriesButton);
                seriesButton.setVisibility(View.VISIBLE);
                seriesButton.setOnClickListener(chartSelectionListener);
                simulationsButton = (TextView) contentView.findViewById(R.id.simulationsButton);
                simulationsButton.setVisibility(View.VISIBLE);
                simulationsButton.setOnClickListener(chartSelectionListener);
                updateChooseButtons();
            } else {
                // Without the toggle the chart kind is fixed: mini series if that module is
                // required, otherwise simulations.
                showMiniSeries = GenericAKUtils.needModule(PROGRESS_MINI_SERIE, moduleChooserFlag);
            }
        }

        if (GenericAKUtils.needModule(PERCENT_SUCCESS, moduleChooserFlag)) {
            thematicsList = (LinearLayout) contentView.findViewById(R.id.thematics_list);
            // Kept hidden until the category loader delivers at least one row.
            thematicsList.setVisibility(View.GONE);
        }

    }

    private void initScoreLineChart(View contentView) {
        scoreLineChart = (LineChart) contentView.findViewById(R.id.scoreLineChart);
        scoreLineChart.setDescription("");
        scoreLineChart.getLegend().setEnabled(false);
        scoreLineChart.setDrawGridBackground(false);
        scoreLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        scoreLineChart.getXAxis().setDrawGridLines(false);
        scoreLineChart.getAxisRight().setEnabled(false);
        scoreLineChart.setTouchEnabled(false);
        scoreLineChart.setDrawBorders(false);
    }

    private void updateChooseButtons() {
        // The selected button gets the accent color and the other gets the dark accent. The null
        // checks cover layouts where the buttons were never looked up.
        int mSelectedColorId = GAK_ResourcesHelper.GAKColorAccent(getActivity().getTheme());
        int mDeSelectedColorId = GAK_ResourcesHelper.GAKColorAccentDark(getActivity().getTheme());
        if (seriesButton != null) {
            seriesButton.setBackgroundColor(showMiniSeries ? mSelectedColorId : mDeSelectedColorId);
        }
        if (simulationsButton != null) {
            simulationsButton.setBackgroundColor(showMiniSeries ? mDeSelectedColorId : mSelectedColorId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaders are restarted on every start to match their destruction in onStop.
        loadData();
    }

    private void loadData() {
        loadChartData();
    }

    private void loadChartData() {
        // load data for charts
        if (needSeriesChart()) {
            // Both score loaders feed the same chart, so the inactive one is destroyed before the
            // active one restarts. The score loader starts even when no progress module is needed,
            // and onLoadFinished then ignores its cursor.
            Utils.destroyLoader(this, LOADER_STAT_SIMULATIONS);
            Utils.restartLoader(this, LOADER_STAT_SERIES, null, this);
        } else {
            Utils.destroyLoader(this, LOADER_STAT_SERIES);
            Utils.restartLoader(this, LOADER_STAT_SIMULATIONS, null, this);
        }
        if (GenericAKUtils.needModule(PERCENT_SUCCESS, moduleChooserFlag)) {
            Utils.restartLoader(this, LOADER_STAT_QUIZ_CATEGORY, null, this);
        }
    }

    private boolean needSeriesChart() {
        return showMiniSeries;
    }

    @Override
    public void onStop() {
        // Destroys the loaders before the superclass stops, so no cursor is delivered while the
        // fragment is stopped.
        stopLoaders();
        super.onStop();
    }

    private void stopLoaders() {
        Utils.destroyLoader(this, LOADER_STAT_SERIES);
        Utils.destroyLoader(this, LOADER_STAT_SIMULATIONS);
        if (GenericAKUtils.needModule(PERCENT_SUCCESS, moduleChooserFlag)) {
            Utils.destroyLoader(this, LOADER_STAT_QUIZ_CATEGORY);
        }
    }

    /** *************** LOADER ************** */
    @Override
    public Loader<Cursor> onCreateLoader(int idLoader, Bundle b) {

        // Returns null when the fragment is not attached. The user id is taken from the
        // application's current user.
        if (getActivity() != null && !isDetached()) {

            final int userId = GenericAKApplication.getInstance().getUserEngine().getCurrentUser().getId();

            switch (idLoader) {
                case LOADER_STAT_SERIES:
                    return new StatsQuizListCursorLoader(
                            getActivity(),
                            userId,
                            StatsQuizListCursorLoader.buildUriForLoader(false)
                    );

                case LOADER_STAT_SIMULATIONS:
                    return new StatsQuizListCursorLoader(
                            getActivity(),
                            userId,
                            StatsQuizListCursorLoader.buildUriForLoader(true)
                    );
                case LOADER_STAT_QUIZ_CATEGORY:
                    return new StatsQuizByCategoryListCursorLoader(
                            getActivity(),
                            userId
                    );
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Both score loaders update the same line chart.
        switch (loader.getId()) {
            case LOADER_STAT_SERIES:
            case LOADER_STAT_SIMULATIONS:
                if (GenericAKUtils.needModule(PROGRESS_SIMULATION, moduleChooserFlag) ||
                        GenericAKUtils.needModule(PROGRESS_MINI_SERIE, moduleChooserFlag)) {
                    updateUserProgressChart(cursor);
                }
                break;
            case LOADER_STAT_QUIZ_CATEGORY:
                if (GenericAKUtils.needModule(PERCENT_SUCCESS, moduleChooserFlag)) {
                    updateUserProgressByCategoryChart(cursor);
                }
                break;
        }
    }

    private void updateUserProgressChart(Cursor cursor) {

        // hasData also moves the cursor to its first row, and it returns false when the activity
        // is gone.
        boolean hasData = hasData(cursor);
        if (hasData) {
            LineData lineData = GraphDataBuilder.build(cursor, getActivity());
            scoreLineChart.setData(lineData);
            scoreLineChart.animateY(chartAnimationDuration);
        } else {
            // Without rows the chart is cleared but still animated, and the placeholder image
            // becomes visible. With data the placeholder goes INVISIBLE, which keeps its layout
            // space.
            scoreLineChart.clear();
            scoreLineChart.animateY(chartAnimationDuration);
        }

        emptyChart.setVisibility(hasData ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateUserProgressByCategoryChart(Cursor cursor) {
        boolean hasData = hasData(cursor);
        if (hasData) {
            // Old panels are removed first so a reload does not duplicate them. The do-while
            // starts on the first row that hasData positioned.
            thematicsList.removeAllViews();

            thematicsList.setVisibility(View.VISIBLE);
            do {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each panel is inflated without a parent and then added to the list below.
                View v = li.inflate(R.layout.view_my_stats_weaknesses_panel, null);
                HorizontalBarChart mChart = (HorizontalBarChart) v.findViewById(R.id.barchart);

                // Column 2 over column 3 as a percentage, for example 7 and 10 give good 70 and
                // bad 30. A zero in column 3 does not throw, because float division yields
                // Infinity or NaN.
                float good = cursor.getFloat(2) * 100 / (cursor.getFloat(3));
                float bad = 100 - good;
                buildChartAnswers(mChart, good, bad);

                TextView thematicTitle = (TextView) v.findViewById(R.id.text_thematic_title);
                thematicTitle.setText(cursor.getString(1));

                thematicsList.addView(v);
                mChart.invalidate();
            } while (cursor.moveToNext());

        } else {
            thematicsList.setVisibility(View.GONE);
        }
    }
    /**
     * Configures one horizontal stacked bar with every axis, label, grid line and touch gesture
     * switched off.
     */
    private void buildChartAnswers(HorizontalBarChart mChart, float good, float bad) {
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setTouchEnabled(false);

        mChart.getAxisRight().setDrawLabels(false);
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getXAxis().setDrawLabels(false);

        mChart.getXAxis().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawGridLines(false);

        // disable all axis
        mChart.getXAxis().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);

        // disable the border around the chart
        mChart.setDrawBorders(false);

        mChart.getAxisLeft().setEnabled(false);
        // The right axis, which the data set depends on, spans -140 to 140, so a bar reaching 100
        // on either side leaves a margin.
        mChart.getAxisRight().setStartAtZero(false);
        mChart.getAxisRight().setAxisMaxValue(140f);
        mChart.getAxisRight().setAxisMinValue(-140f);
        mChart.getAxisRight().setLabelCount(7, false);

        // Both formatters print absolute values, so the negative wrong share is labeled as a
        // positive percentage.
        mChart.getAxisRight().setValueFormatter(new CustomFormatter());

        mChart.getXAxis().setTextSize(14f);

        Legend l = mChart.getLegend();
        l.setEnabled(false);


        ArrayList<BarEntry> yValues = new ArrayList<>();

        // A single stacked entry at x index 0. With good 70 and bad 30 it is {-30, 70}, drawing 30
        // to the left of zero and 70 to the right.
        yValues.add(new BarEntry(new float[]{-bad, good}, 0));

        BarDataSet set = new BarDataSet(yValues, "Answers");
        set.setValueFormatter(new CustomFormatter());
        set.setValueTextSize(16f);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setBarSpacePercent(40f);
        // The color order follows the stack order: the wrong-answer color first, then the
        // right-answer color.
        set.setColors(new int[]{ContextCompat.getColor(getContext(), R.color.chart_color_wrong), ContextCompat.getColor(getContext(), R.color.chart_color_right)});

        // One empty x label for the single bar.
        String[] xVals = {""};

        BarData data = new BarData(xVals, set);
        mChart.setData(data);
        mChart.invalidate();
    }
    private boolean hasData(Cursor cursor) {
        // The moveToFirst call is a side effect that the update methods rely on to start at the
        // first row.
        return getActivity() != null && cursor.moveToFirst();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_STAT_SERIES:
            case LOADER_STAT_SIMULATIONS: {
                // A reset of a score loader turns off the host activity's refresh indicator. The
                // cast assumes the host is a GenericActivity.
                if (getActivity() != null && !isDetached()) {
                    ((GenericActivity) getActivity()).setRefreshingState(false);
                }
            }
            break;
            case LOADER_STAT_QUIZ_CATEGORY: {
                // thematicsList is found only under the percent-success module, which is also the
                // only case in which this loader is started.
                thematicsList.removeAllViews();
            }
            break;
        }
    }

    private View.OnClickListener chartSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click other than the series button selects simulations. Then the buttons are
            // recolored and the score loaders swapped.
            showMiniSeries = v.getId() == R.id.seriesButton;

            updateChooseButtons();

            loadChartData();
        }
    };

    /**
     * Turns a score cursor into LineData. Each row yields one dd/MM label from column 1, read as
     * epoch milliseconds, and one point from column 3, an integer score, placed at x index i.
     */
    static class GraphDataBuilder {

        /**
         * The formatter and calendar are shared by every build, and the formatter's locale is
         * fixed when the class is initialised.
         */
        final static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM", Locale.getDefault());
        final static Calendar graphDateBuilder = Calendar.getInstance();


        private static LineData build(Cursor dataCursor, Context context) {

            ArrayList<String> xValsDate = new ArrayList<>();
            ArrayList<Entry> yValsQuiz = new ArrayList<>();

            int count = dataCursor.getCount();

            for (int i = 0; i < count; ++i) {
                // Rows that cannot be reached are skipped. Every reached row adds one point and
                // one label.
                if (!dataCursor.moveToPosition(i)) {
                    continue;
                }
                buildValue(dataCursor, yValsQuiz, i);
                buildDate(dataCursor, xValsDate);
            }

            ArrayList<LineDataSet> dataSetList = new ArrayList<>();

            addLineDataSet(dataSetList, yValsQuiz, context);

            return new LineData(xValsDate, dataSetList);
        }

        private static void addLineDataSet(ArrayList<LineDataSet> dataSetList, ArrayList<Entry> yVals, Context context) {

            LineDataSet lineDataSet = new LineDataSet(yVals, "");

            // Line, circles and fill all use the theme's accent color, with the fill drawn at
            // alpha 200 out of 255.
            int color = GAK_ResourcesHelper.GAKColorAccent(context.getTheme());

            lineDataSet.setDrawCircles(true);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillColor(color);
            lineDataSet.setFillAlpha(200);
            lineDataSet.setCircleColor(color);
            lineDataSet.setColor(color);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setCircleSize(4f);
            lineDataSet.setValueTextSize(12f);

            dataSetList.add(lineDataSet);
        }

        private static void buildValue(Cursor dataCursor, ArrayList<Entry> yValsQuiz, int i) {
            final int val = dataCursor.getInt(3);
            yValsQuiz.add(new Entry(val, i));
        }

        private static void buildDate(Cursor dataCursor, ArrayList<String> xValsDate) {
            final long date = dataCursor.getLong(1);
            // The shared calendar converts the millisecond value into a Date for formatting.
            graphDateBuilder.setTimeInMillis(date);
            xValsDate.add(chartDateFormat(graphDateBuilder.getTime()));
        }

        private static String chartDateFormat(Date d) {
            return dateFormatter.format(d);
        }
    }
    private class CustomFormatter implements ValueFormatter,YAxisValueFormatter {

        private DecimalFormat mFormat;

        public CustomFormatter() {
            // The pattern "###" drops decimals, so 69.6 is printed as "70", and the callers append
            // "%".
            mFormat = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(Math.abs(value)) +"%";
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(Math.abs(value)) +"%";
        }
    }
}
