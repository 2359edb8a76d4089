/*
 * Hosts one course's playlist with one shared JZ-based player shown in one of three layouts: an
 * audio panel (course type 2), a video panel (type 3) or a combined panel. onCreate reads the
 * course and start index from the Intent, or from the last saved session, and then builds the
 * panel and the list. If the application already holds a player in fullscreen state, that player
 * is moved into the new panel rather than a new one being created. playPeriod, the list rows, the
 * forward/back buttons and the completion callbacks all change the period, and each change is
 * written back to the application object. A 300 ms Timer feeds the seek bar and time labels, and
 * onPause saves the course in the background.
 */
package com.qualaza.epaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Course;
import com.qualaza.epaper.object.Periods;
import com.qualaza.epaper.widget.CustomUIJZPlayer;
import com.zhl.cbdialog.pnikosis.materialishprogress.ProgressWheel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.request.RequestOptions;
import unnamed.UserSession;
import unnamed.PrefsManager;
import unnamed.StateListener;
import unnamed.TouchListener;
import unnamed.DensityUtil;
import unnamed.ThreadPool;
import jp.wasabeef.glide.transformations.BlurTransformation;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * 播放列表界面
 */
public class KingVPlaylistActivity extends BaseActivity implements
        View.OnClickListener, StateListener, TouchListener {

    private TextView infoText;
    private ImageView coverView;
    private ImageView backwardView;
    private ImageView forwardView;
    private ImageView playView;
    private TextView courseTitleText;
    private ImageView audioBgView;
    private RecyclerView playlistView;
    /**
     * Created in setupList after the player panel exists, so it is null while the setup methods
     * run and is first used by playPeriod.
     */
    private PeriodAdapter playlistAdapter;
    private LinearLayout playerLayout;
    private ConstraintLayout audioVideoLayout;
    private ConstraintLayout audioLayout;

    /**
     * Either a view inflated from this layout or the application's shared player moved in from
     * another screen; every playback call in this class goes through it.
     */
    private CustomUIJZPlayer player;
    private Course course;
    /**
     * Y position of the list saved in onPause; 0 means nothing is saved yet, and the list is then
     * placed just under the player layout.
     */
    private float listScrollY = 0;

    private SeekBar progressBar;
    private TextView progressTimeText;
    private TextView totalTimeText;
    private ProgressWheel loadingWheel;
    protected ProgressTask progressTask;
    /**
     * Static, so there is one timer slot for all instances of this activity, and stopProgressTimer
     * cancels whatever timer is stored there.
     */
    private static Timer progressTimer;
    /**
     * True while the user drags the seek bar, so that updateProgress does not move the thumb under
     * the finger.
     */
    private boolean isTrackingTouch;
    /**
     * isVideoMode and isAudioVideoMode select the height formula in onWindowFocusChanged; both
     * false means the audio layout.
     */
    private boolean isVideoMode;
    /**
     * -1 only until readIntentData replaces it; after that it is the index of the period being
     * played and the row the adapter highlights.
     */
    private int currentIndex =-1;
    /**
     * Set when the application's existing player was adopted; onBackButtonClick leaves fullscreen
     * only in that case.
     */
    private boolean isPlayerAttached;
    private boolean isAudioVideoMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is visible during playback.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_kingv_playlist);
        swipeBackLayout.setCanDragBack(false);
        // The course must be read before initViews, which chooses a layout from course.type and
        // indexes into its period list.
        readIntentData();
        initViews();
    }

    /**
     * 获取Intent中的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        // findPeriodIndex on the next line reads course.getPeriodsList(), so this assignment has
        // to come first.
        course = (Course) intent.getSerializableExtra("bundle_data_course");
        currentIndex = findPeriodIndex(intent.getStringExtra("bundle_data_curpos"));
        // Without a course in the Intent, the last saved course is used, and its stored playIndex
        // replaces the index found above.
        if (course == null) {
            course = UserSession.getInstance(this).getLastCourse();
            currentIndex = course.playIndex;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // Back arrow in the top bar closes the activity.
        setTopBar("播放列表", false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        playerLayout = (LinearLayout) findViewById(R.id.player_layout);
        infoText = (TextView) findViewById(R.id.info);
        courseTitleText = (TextView) findViewById(R.id.course_title);
        // type 2 builds the audio panel, type 3 the video panel, and any other value the combined
        // panel; the list is built afterwards either way.
        if(course!=null) {
            if (course.type == 2) {
                setupAudioLayout();
            } else if (course.type == 3) {
                setupVideoLayout();
            } else {
                setupAudioVideoLayout();
            }
            setupList();
        }
        // Night overlay opacity comes from the application setting each time the views are built.
        findViewById(R.id.nightView).getBackground().setAlpha(MyApplication.getInstance().getNightStyleColor());
    }
    /**
     * 初始化课程列表
     */
    private void setupList(){
        // Vertical list with divider lines between rows.
        playlistView = (RecyclerView)findViewById(R.id.list);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        if(course!=null) {
            playlistView.setAdapter(playlistAdapter = new PeriodAdapter(this, R.layout.item_periods_layout, course.getPeriodsList()));
            playlistAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Tapping a row switches playback to that period.
                    playPeriod(position);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }
    }

    /**
     * 初始化音频播放器
     */
    private void setupAudioLayout(){
        ((ViewStub) findViewById(R.id.audio_layout)).inflate();
        // These ids only exist after the ViewStub above is inflated.
        audioLayout = (ConstraintLayout) findViewById(R.id.audioLayout);
        audioBgView = (ImageView) findViewById(R.id.audiobg);
        coverView = (ImageView) findViewById(R.id.cover);
        backwardView = (ImageView) findViewById(R.id.backward);
        forwardView = (ImageView) findViewById(R.id.forward);
        playView = (ImageView) findViewById(R.id.play);
        progressBar = (SeekBar) findViewById(R.id.audio_progressbar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags rewrite the time label here; setProgress calls from the timer arrive
                // with fromUser false.
                if (fromUser) {
                    long duration = player.getDuration();
                    progressTimeText.setText(JZUtils.stringForTime(duration * progress / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer during the drag so it cannot reset the bar while the finger
                // moves.
                isTrackingTouch = true;
                stopProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = false;
                startProgressTimer();
                // No seek is done when the state is -1 or 0.
                int state = player.currentState;
                if (state != -1 && state != 0) {
                    // Progress is a percentage of the duration: progress 40 with a duration of
                    // 300000 ms seeks to 40 * 300000 / 100 = 120000 ms.
                    long time = seekBar.getProgress() * player.getDuration() / 100;
                    JZMediaManager.seekTo(time);
                    // If the player is in state 5 after the seek, it is also restarted, so
                    // dragging in that state resumes playback.
                    if(player.currentState == 5){
                        JZMediaManager.start();
                        player.onStatePlaying();
                    }
                }
            }
        });
        progressTimeText = (TextView) findViewById(R.id.progress_time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        // The loading wheel is only looked up in this layout; in the other layouts it stays null
        // and show/hideLoading do nothing.
        loadingWheel = (ProgressWheel) findViewById(R.id.progresswheel);
        showLoading();

        forwardView.setOnClickListener(this);
        playView.setOnClickListener(this);
        backwardView.setOnClickListener(this);
        //设置数据
        courseTitleText.setText(course.title);
        // With updatedCount equal to totalCount, the completion suffix is used; otherwise, for
        // example with 12 of 30, the phrase carries 12 and the total argument is "30".
        infoText.setText(String.format(getString(R.string.periods_updated_info), course.updatedCount == course.totalCount ? " 完毕" : "到第 " + course.updatedCount + " 期", "" + course.totalCount));

        //自动播放
        if (app.fullScreen && (app.getVideoPlayer().getParent() instanceof ConstraintLayout || app.getVideoPlayer().getParent() instanceof RelativeLayout)) {
            // Reuse path: the application has fullscreen set and its player sits in a
            // ConstraintLayout or RelativeLayout, so that player is moved here instead of the
            // inflated one.
            isPlayerAttached =true;
            CustomUIJZPlayer audiobgView = (CustomUIJZPlayer)findViewById(R.id.kingv_audio_player);
            // The inflated placeholder player is dropped so that only one player view lives in the
            // audio panel.
            audioLayout.removeView(audiobgView);
            player = app.getVideoPlayer();
            ((ViewGroup)player.getParent()).removeView(player);
            // Inserted at child index 1 with a 1 x 1 pixel size: the audio panel needs the player
            // for playback but not for display.
            audioLayout.addView(player, 1, new ConstraintLayout.LayoutParams(1,1));
            player.setStateListener(this);
            // Starts over when the application is still loading, or when the requested index or
            // URL differs from what the shared player already holds; otherwise it keeps going.
            if(app.isLoading || !(currentIndex == course.playIndex && app.getCurrentPeriods().url.equals(course.getPeriodsList().get(currentIndex).url))){
                JZVideoPlayer.releaseAllVideos();
                player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
                // The click goes through onClick to togglePlayPause, which starts the source that
                // was just set up.
                playView.performClick();
                app.isLoading = false;
            }else{
                // Same period as before: resume only from state 5, then refresh the UI through
                // onStatePlaying.
                if (player.currentState == 5) {
                    JZMediaManager.start();
                }
                player.onStatePlaying();
            }
        }else {
                // No player to reuse: stop any other video and use the player inflated in this
                // panel.
                JZVideoPlayer.releaseAllVideos();
                player = (CustomUIJZPlayer) findViewById(R.id.kingv_audio_player);
                player.setStateListener(this);
                player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
                 playView.performClick();
        }
        // Hands the player, course and index to the application object, which is where the reuse
        // check above gets its player on a later entry.
        app.setVideoPlayer(player);
        app.setFullScreen(true);
        app.setCourse(course);
        app.setCourseIndex(currentIndex);

        // Blurred copy of the period image for the background, with a placeholder while loading;
        // the cover below gets rounded corners instead.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.audio_img_holder).transform(new BlurTransformation(20,10));
        RequestOptions options2 = new RequestOptions().transform(new RoundedCornersTransformation(10,0));
        Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options2).transition(DrawableTransitionOptions.withCrossFade(100)).into(coverView);
        Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options).into(audioBgView);
    }

    /**
     * 初始化视频播放器
     */
    private void setupVideoLayout(){
        isVideoMode = true;
        if (app.fullScreen && (app.getVideoPlayer().getParent() instanceof LinearLayout || app.getVideoPlayer().getParent() instanceof RelativeLayout)) {
            isPlayerAttached =true;
            player = app.getVideoPlayer();
            ((ViewGroup)player.getParent()).removeView(player);
            // The adopted player fills the width at 210 dp height, at child index 1 of the player
            // layout.
            playerLayout.addView(player, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 210)));

            // Same restart rule as the audio panel, but playback starts through the player's own
            // start button because this layout has no play icon.
            if(app.isLoading || !(currentIndex == course.playIndex && app.getCurrentPeriods().url.equals(course.getPeriodsList().get(currentIndex).url))){
                JZVideoPlayer.releaseAllVideos();
                player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
                player.startButton.performClick();
                app.isLoading = false;
            }else{
                if (player.currentState == 5) {
                    JZMediaManager.start();
                }
                player.onStatePlaying();
            }

        }else {
            ((ViewStub) findViewById(R.id.video_layout)).inflate();
            // Fresh path: stop other videos, inflate the video panel and start its player with the
            // period image as thumbnail.
            JZVideoPlayer.releaseAllVideos();
            player = (CustomUIJZPlayer) findViewById(R.id.kingv_video_player);
            player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).into(player.thumbImageView);
            player.startButton.performClick();
        }
        app.setVideoPlayer(player);
        app.setFullScreen(true);
        app.setCourse(course);
        app.setCourseIndex(currentIndex);
        // Only the touch listener and the user-action handler are registered in this layout; no
        // state listener is set here.
        player.setTouchListener(this);
        player.setJzUserAction(new JZUserAction() {
                @Override
                public void onEvent(int type, Object url, int screen, Object... objects) {
                    switch (type) {
                        case 3:
                            // Action type 3 clears the application's video state.
                            app.resetVideoState();
                            break;
                        case 4:
                            // Action type 4 writes the player, course and index back to the
                            // application.
                            app.setVideoPlayer(player);
                            app.setFullScreen(true);
                            app.setCourse(course);
                            app.setCourseIndex(currentIndex);
                            break;
                        case 6:
                            // Action type 6 advances to the next period after 300 ms.
                            player.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playNext();
                                }
                            },300);
                            break;
                    }
                }
            });

        courseTitleText.setText(course.title);
        infoText.setText(String.format(getString(R.string.periods_updated_info), course.updatedCount == course.totalCount ? " 完毕" : "到第 " + course.updatedCount + " 期", "" + course.totalCount));
        // enterFullscreen later passes this static value to JZUtils.setRequestedOrientation.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        // Overrides any thumbnail set above with the course cover.
        Glide.with(this).load(course.coverUrl).transition(DrawableTransitionOptions.withCrossFade(100)).into(player.thumbImageView);
    }

    /**
     * 初始化视听播放器
     */
    private void setupAudioVideoLayout(){
        isAudioVideoMode = true;
        ((ViewStub) findViewById(R.id.audio_video_layout)).inflate();
        // The combined layout is inflated every time; the player may then be adopted or found
        // inside it.
        audioVideoLayout = (ConstraintLayout) findViewById(R.id.audio_video_palyer_layout);
        audioLayout = (ConstraintLayout) findViewById(R.id.audioLayout);
        audioBgView = (ImageView) findViewById(R.id.audiobg);
        coverView = (ImageView) findViewById(R.id.cover);
        backwardView = (ImageView) findViewById(R.id.backward);
        forwardView = (ImageView) findViewById(R.id.forward);
        playView = (ImageView) findViewById(R.id.play);
        progressBar = (SeekBar) findViewById(R.id.audio_progressbar);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        long duration = player.getDuration();
                        progressTimeText.setText(JZUtils.stringForTime(duration * progress / 100));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isTrackingTouch = true;
                    stopProgressTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isTrackingTouch = false;
                    startProgressTimer();
                    int state = player.currentState;
                    if (state != -1 && state != 0) {
                        long time = seekBar.getProgress() * player.getDuration() / 100;
                        JZMediaManager.seekTo(time);
                        if(player.currentState == 5){
                            JZMediaManager.start();
                            player.onStatePlaying();
                        }
                    }
                }
            });
        progressTimeText = (TextView) findViewById(R.id.progress_time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        forwardView.setOnClickListener(this);
        playView.setOnClickListener(this);
        backwardView.setOnClickListener(this);
        //设置数据
        courseTitleText.setText(course.title);
        infoText.setText(String.format(getString(R.string.periods_updated_info), course.updatedCount == course.totalCount ? " 完毕" : "到第 " + course.updatedCount + " 期", "" + course.totalCount));
        // Same reuse test as the audio panel, but the adopted player is shown full width at 210 dp
        // inside the combined panel.
        if (app.fullScreen && (app.getVideoPlayer().getParent() instanceof ConstraintLayout || app.getVideoPlayer().getParent() instanceof RelativeLayout)) {
            isPlayerAttached=true;
            player = app.getVideoPlayer();
            ((ViewGroup)player.getParent()).removeView(player);
            audioVideoLayout.addView(player, 1, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 210)));
            player.setStateListener(this);
            // Restart rule is the same as in the other panels; the play icon's click starts the
            // new source.
            if(app.isLoading || !(currentIndex == course.playIndex && app.getCurrentPeriods().url.equals(course.getPeriodsList().get(currentIndex).url))){
                JZVideoPlayer.releaseAllVideos();
                player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
                playView.performClick();
                app.isLoading = false;
            }else{
                if (player.currentState == 5) {
                    JZMediaManager.start();
                }
                player.onStatePlaying();
            }
        } else {
                JZVideoPlayer.releaseAllVideos();
                // Fresh path uses the player declared inside the combined layout.
                player = (CustomUIJZPlayer) findViewById(R.id.kingv_player);
                player.setStateListener(this);
                player.setUp(course.getPeriodsList().get(currentIndex).url, 0, new Object[]{""});
                 playView.performClick();
        }
        JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        app.setVideoPlayer(player);
        app.setFullScreen(true);
        app.setCourse(course);
        app.setCourseIndex(currentIndex);
        player.setTouchListener(this);
        // Same three user actions as the video panel: clear state, store state, or play the next
        // period 300 ms later.
        player.setJzUserAction(new JZUserAction() {
            @Override
            public void onEvent(int type, Object url, int screen, Object... objects) {
                switch (type) {
                    case 3:
                        app.resetVideoState();
                        break;
                    case 4:
                       app.setVideoPlayer(player);
                       app.setFullScreen(true);
                       app.setCourse(course);
                       app.setCourseIndex(currentIndex);
                        break;
                    case 6:
                        player.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playNext();
                            }
                        },300);
                        break;
                }
            }
        });
        // In the combined layout the period's own type decides. Type 2 shows the audio panel with
        // cover and background images; otherwise the image goes into player.thumbImageView and the panel is
        // hidden.
        if(course.getPeriodsList().get(currentIndex).type == 2) {
            audioLayout.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.audio_img_holder).transform(new BlurTransformation(20,10));
            RequestOptions options2 = new RequestOptions().transform(new RoundedCornersTransformation(10,0));
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options2).transition(DrawableTransitionOptions.withCrossFade(100)).into(coverView);
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options).into(audioBgView);
        }else{
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).into(player.thumbImageView);
            audioLayout.setVisibility(View.GONE);
        }
    }

    private void playNext(){
        // Does nothing on the last period, so playback stops at the end of the list.
        if(course.getPeriodsList().size()-1 != currentIndex){
            playPeriod(currentIndex + 1);
        }
    }

    private void playPrevious(){
      // Does nothing on the first period.
      if(currentIndex != 0){
          playPeriod(currentIndex - 1);
      }
    }

    private void playPeriod(int position){
        // Stops the old source before the index changes and the new URL is set, so two periods
        // never play together.
        JZVideoPlayer.releaseAllVideos();
        currentIndex = position;
        player.setUp(course.getPeriodsList().get(position).url, 0, new Object[]{""});
        // The audio panel is used when the course or the period has type 2. That branch starts
        // playback through togglePlayPause, the other through player.startButton.
        if(course.type == 2 || course.getPeriodsList().get(position).type == 2){
            audioLayout.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.audio_img_holder).transform(new BlurTransformation(20,10));
            RequestOptions options2 = new RequestOptions().transform(new RoundedCornersTransformation(10,0));
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options2).transition(DrawableTransitionOptions.withCrossFade(100)).into(coverView);
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).apply(options).into(audioBgView);
            togglePlayPause();
        } else {
            Glide.with(this).load(course.getPeriodsList().get(currentIndex).imageUrl).into(player.thumbImageView);
            if(isAudioVideoMode) {
                audioLayout.setVisibility(View.GONE);
            }
            player.startButton.performClick();
        }
        // After the new period starts, the application gets the new index; the adapter redraws so
        // the highlight moves.
        app.setCourse(course);
        app.setCourseIndex(currentIndex);
        playlistAdapter.notifyDataSetChanged();
        // Also stored on the course so that the saved session resumes at this period.
        course.playIndex = position;
    }

    private int findPeriodIndex(String perPeriodsId) {
        // Returns 0 when the id is null, the list is empty or missing, or no period matches, so
        // playback falls back to the first period.
        int result = 0;
        if (perPeriodsId == null || course.getPeriodsList() == null || course.getPeriodsList().size() == 0) {
            return result;
        }

        ArrayList<Periods> periods = course.getPeriodsList();
        int size = periods.size();
        for (int index = 0; index < size; index++) {
            // The first matching id wins, so a duplicate id later in the list is never chosen.
            if (periods.get(index).id.equals(perPeriodsId)) {
                result = index;
                break;
            }
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //重新调整播放列表高度
        if(course != null) {
            // wh[1] is the screen height used for the list height.
            int wh[] = DensityUtil.getScreenSize(this);
            int playerLayoutHeight = 0;
            if (isVideoMode) {
                // playerLayoutHeight is the part of the player layout that is not the player panel
                // of the current mode.
                playerLayoutHeight = playerLayout.getHeight() - player.getHeight();
            } else if(isAudioVideoMode) {
                playerLayoutHeight = playerLayout.getHeight() - audioVideoLayout.getHeight();
            }else{
                playerLayoutHeight = playerLayout.getHeight() - audioLayout.getHeight();
            }
            // List height = screen height - rest of player layout - status bar - 48 dp; for
            // example 1920 - 500 - 60 - 144 = 1216 px when 48 dp is 144 px.
            playlistView.getLayoutParams().height = wh[1] - playerLayoutHeight - DensityUtil.getStatusBarHeight(this) - DensityUtil.dp2px(this, 48);
            playlistView.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the audio and combined panels register this listener, for their back, play and
        // forward icons.
        switch (v.getId()){
            case R.id.backward:
                playPrevious();
                break;
            case R.id.play:
                togglePlayPause();
                break;
            case R.id.forward:
                playNext();
                break;
        }
    }

    private void rewind(){
        if(player == null || backwardView == null)
            return;
        // Seeks only in state 3.
        if(player.currentState == 3) {
            long currentPosition = player.getCurrentPositionWhenPlaying();
            // Steps back 10 s, clamped at zero: from 7000 ms, 7000 - 10000 = -3000, which becomes
            // 0.
            currentPosition =  currentPosition - 10 * 1000;
            if (currentPosition < 0)
                currentPosition = 0;
            JZMediaManager.seekTo(currentPosition);
        }
    }

    private void fastForward(){
        if(player == null || forwardView == null)
            return;
        if(player.currentState == 3) {
            long currentPosition = player.getCurrentPositionWhenPlaying();
            currentPosition = currentPosition + 10 * 1000;
            // Steps forward 10 s, capped at the duration: 295000 + 10000 = 305000 with a duration
            // of 300000 seeks to 300000.
            if (currentPosition > player.getDuration()) {
                currentPosition = player.getDuration();
            }
            JZMediaManager.seekTo(currentPosition);
        }
    }

    private void togglePlayPause(){
        // State 3 pauses playback and clears the application's video state.
        if(player != null && player.currentState == 3) {
            JZMediaManager.pause();
            player.onStatePause();
            app.resetVideoState();
        } else if(player != null && player.currentState == 5) {
            JZMediaManager.start();
            player.onStatePlaying();
            app.setFullScreen(true);
            app.setVideoPlayer(player);
            app.setCourse(course);
            app.setCourseIndex(currentIndex);
        }else if(player != null && player.currentState == 0 || player.currentState == 6) {
            player.startVideo();
            app.setFullScreen(true);
            app.setVideoPlayer(player);
            app.setCourse(course);
            app.setCourseIndex(currentIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stored "tinyflag" preference whenever the screen comes back.
        PrefsManager.getInstance(this).put("tinyflag", 0);
        if (course != null) {
            // Delayed 300 ms so that playerLayout has been measured before its height is used.
            playlistView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores the Y saved in onPause, or, with nothing saved, places the list 48
                    // dp below the player layout.
                    playlistView.setY((listScrollY == 0 ? playerLayout.getHeight() + DensityUtil.dp2px(KingVPlaylistActivity.this, 48) : listScrollY));
                    playlistAdapter.notifyDataSetChanged();
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        // Saves the course off the main thread, stamped with the current time as lastPlayTime.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (course != null) {
                    course.lastPlayTime = new Date().getTime();
                    UserSession.getInstance(getApplicationContext()).saveCourse(course);
                }
            }
        });

        // When the player's currentScreen is 3, the fullscreen or tiny window is closed before
        // leaving and the preference flag is cleared.
        if (player.currentScreen == 3){
            CustomUIJZPlayer.quitFullscreenOrTinyWindow();
            PrefsManager.getInstance(this).put("tinyflag", 0);
        }
        if(course !=null) {
            // Remembers the list's position for onResume.
            listScrollY = playlistView.getY();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On return to portrait, the list is placed again after the same 300 ms delay; the adapter
        // is not refreshed here.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playlistView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playlistView.setY((listScrollY == 0 ? playerLayout.getHeight() + DensityUtil.dp2px(KingVPlaylistActivity.this, 48) : listScrollY));
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the activity only when handleBackClick() returns false.
        if (!CustomUIJZPlayer.handleBackClick()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Tells the application object it is in video mode whenever this screen stops.
        app.setInVideoMode(true);
        super.onStop();
    }

    @Override
    public void onStateNormal() {
        // The state callbacks below come from the player's state listener and keep the bar, icon
        // and wheel in step with it.
        stopProgressTimer();
    }

    @Override
    public void onStatePreparing() {
        // The loading wheel is only used for audio courses; in every mode the progress is reset
        // and the icon shows pause.
        if(course.type == 2)
            showLoading();
        resetProgress();
        playView.setImageResource(R.drawable.icon_audio_pause);
    }

    @Override
    public void onStatePlaying() {
        // Playback has started: stop the wheel for audio courses and begin polling the position.
        if(course.type == 2)
            hideLoading();
        playView.setImageResource(R.drawable.icon_audio_pause);
        startProgressTimer();
    }

    @Override
    public void onStatePause() {
        // The timer keeps running while paused; the icon changes to play.
        startProgressTimer();
        playView.setImageResource(R.drawable.icon_audio_play);
    }

    @Override
    public void onStateError() {
        // On an error the wheel stops and the bar is no longer updated.
        if(course.type == 2)
            hideLoading();
        stopProgressTimer();
    }

    @Override
    public void onStateAutoComplete() {
        // Fills the bar and copies the total time into the elapsed label before moving on.
        stopProgressTimer();
        progressBar.setProgress(100);
        progressTimeText.setText(totalTimeText.getText());
        if(playView != null) {
            playView.setImageResource(R.drawable.icon_audio_play);
        }
        // After 300 ms the next period is played; on the last period nothing happens.
        progressTimeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                playNext();
            }
        },300);
    }

    @Override
    public void onBackButtonClick() {
        // Only an adopted player leaves fullscreen through this button.
        if(isPlayerAttached) {
            exitFullscreen();
        }
    }

    @Override
    public void onFullscreenClick() {
      // Fullscreen is built here from this activity's player and not from the player's own code.
      enterFullscreen();
    }

    /**
     * Binds a period's title and date to a row; the row at currentIndex gets the green colour and
     * the playing icon, so a notifyDataSetChanged is needed each time the index changes.
     */
    class PeriodAdapter extends CommonAdapter<Periods> {

        public PeriodAdapter(Context context, int layoutId, List<Periods> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, Periods periods, int position) {
                holder.setText(R.id.title,periods.title);
                holder.setText(R.id.date,periods.date);
            holder.setTextColorRes(R.id.title,position==currentIndex?R.color.player_green:R.color.item_stock_text);
            holder.setTextColorRes(R.id.date,position==currentIndex?R.color.player_green:R.color.item_course_playlist_desc);
                holder.setImageResource(R.id.icon,position==currentIndex?R.drawable.icon_play_item_video_ing:R.drawable.icon_play_item_video);
        }
    }

    public void startProgressTimer() {
        // Cancels any running timer first, so only one task updates the bar at a time.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTask();
        // Runs at once and then every 300 ms on the Timer's own thread.
        progressTimer.schedule(progressTask, 0, 300);
    }

    public class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // Polls only in states 3 or 5 and posts the work to the player's view, since views may
            // only change on the main thread.
            if (player.currentState == 3 || player.currentState == 5) {
                player.post(new Runnable() {
                    @Override
                    public void run() {
                        long position = player.getCurrentPositionWhenPlaying();
                        long duration = player.getDuration();
                        // Percentage of the position, with a zero duration treated as 1: position
                        // 45000 of 180000 ms gives 25.
                        int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                        updateProgress(progress, position, duration);
                    }
                });
            }
        }
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startProgressTimer always
            // creates a new one.
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    public void updateProgress(int progress, long position, long duration) {
        if (!isTrackingTouch) {
            // A progress of 0 is skipped, so the bar keeps its previous value instead of jumping
            // back to the start.
            if (progress != 0) progressBar.setProgress(progress);
        }
        // The labels change only for a non-zero position, which keeps them from flashing zero
        // during a start.
        if (position != 0) {
            progressTimeText.setText(JZUtils.stringForTime(position));
            totalTimeText.setText(JZUtils.stringForTime(duration));
        }
    }

    public void resetProgress() {
        // Called from onStatePreparing so that a new period starts with an empty bar and zero
        // times.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        progressTimeText.setText(JZUtils.stringForTime(0));
        totalTimeText.setText(JZUtils.stringForTime(0));
    }

    public void enterFullscreen() {
        // Builds a second full-screen player view on top of the content and moves the shared video
        // surface into it.
        JZVideoPlayer.hideSupportActionBar(this);

        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(this)).findViewById(android.R.id.content);
        // Removes any earlier fullscreen view so that only one view carries jz_fullscreen_id.
        final View oldF = vp.findViewById(R.id.jz_fullscreen_id);
        if (oldF != null) {
            vp.removeView(oldF);
        }
        // The shared texture view is taken out of the inline container before the new player adds
        // it again.
        player.textureViewContainer.removeView(JZMediaManager.textureView);

        try {
            JZVideoPlayer jzVideoPlayer = new CustomUIJZPlayer(this);
            jzVideoPlayer.setBackgroundColor(Color.BLACK);
            jzVideoPlayer.setId(R.id.jz_fullscreen_id);
            vp.addView(jzVideoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            jzVideoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Uses the inline player's data source, URL index and objects, with screen value 2.
            jzVideoPlayer.setUp( player.dataSourceObjects,  player.currentUrlMapIndex, 2,  player.objects);
            // Copies the current state so that the new view shows the same playing or paused
            // controls.
            jzVideoPlayer.setState(player.currentState);
            jzVideoPlayer.addTextureView();
            // Registers the new view with the player manager as the second floor.
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            JZUtils.setRequestedOrientation(this, JZVideoPlayer.FULLSCREEN_ORIENTATION);

            // Stops this activity's own timer; the fullscreen player's timer takes over the bar.
            onStateNormal();

            jzVideoPlayer.progressBar.setSecondaryProgress( player.progressBar.getSecondaryProgress());
            // Copies the buffered amount and starts the fullscreen player's own progress timer.
            jzVideoPlayer.startProgressTimer();

            // Records the time of this switch in the library's static field; any failure while
            // building the view is only printed.
            JZVideoPlayer.CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitFullscreen() {
        // Restores the normal orientation and action bar, then removes any fullscreen or tiny
        // player view.
        JZUtils.setRequestedOrientation(this, JZVideoPlayer.NORMAL_ORIENTATION);

        CustomUIJZPlayer.showSupportActionBar(this);

        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(this)).findViewById(android.R.id.content);
        JZVideoPlayer jzVideoPlayer = (JZVideoPlayer) vp.findViewById(R.id.jz_fullscreen_id);
        JZVideoPlayer tinyTextureContainer = (JZVideoPlayer) vp.findViewById(R.id.jz_tiny_id);

        // Each removed view also gives up the shared texture view so that it has no stale parent.
        if (jzVideoPlayer != null) {
            vp.removeView(jzVideoPlayer);
            if (jzVideoPlayer.textureViewContainer != null)
                jzVideoPlayer.textureViewContainer.removeView(JZMediaManager.textureView);
        }
        if (tinyTextureContainer != null) {
            vp.removeView(tinyTextureContainer);
            if (tinyTextureContainer.textureViewContainer != null)
                tinyTextureContainer.textureViewContainer.removeView(JZMediaManager.textureView);
        }
    }

    private void showLoading() {
        // Does nothing when the wheel is absent from the current layout.
        if(loadingWheel!=null) {
            loadingWheel.setVisibility(View.VISIBLE);
            loadingWheel.spin();
        }
    }

    private void hideLoading() {
        // Hides the wheel only while it is spinning.
        if(loadingWheel != null && loadingWheel.isSpinning()) {
            loadingWheel.stopSpinning();
            loadingWheel.setVisibility(View.GONE);
        }
    }
}
