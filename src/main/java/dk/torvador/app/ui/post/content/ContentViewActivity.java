/*
 * Shows one issue's contents as a horizontal, one-page-at-a-time pager of image and video items.
 * createIntent stores the issue id and start index; initImagePicker reads them back;
 * createViewModel loads that issue's contents. onContentLoaded turns each Content into an item,
 * diffs the items into the adapter, then scrolls to the start page. A scroll listener keeps
 * currentIndex and the "N of M" title in step with the settled page. toggleFullscreen flips a
 * flag, and applyFullscreenMode maps it to system UI flags and an animated toolbar hide or show.
 */
package dk.torvador.app.ui.post.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool;

import butterknife.BindView;

import dk.torvador.app.R;
import dk.torvador.app.ui.common.AbstractToolbarActivity;

import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityConfig;
import unnamed.ColorCompat;
import unnamed.Content;
import unnamed.ContentsViewModel;
import unnamed.KeyFactory;
import unnamed.Post;
import unnamed.RecyclerViewObserver;
import unnamed.TaskExecutor;
import unnamed.TransitionUtils;
import unnamed.UserViewModelFactory;
import unnamed.ViewModelBase;
import unnamed.ListAdapterState;
import unnamed.ItemProvider;
import unnamed.AdapterDiff;
import unnamed.DecorLayoutBuilder;
import unnamed.SystemBarDimens;
import unnamed.ToolbarTransition;
import unnamed.ContentItemCallback;
import unnamed.ContentItem;
import unnamed.ImageContentItem;
import unnamed.VideoContentItem;
import unnamed.VideoPlaybackHost;
import unnamed.ContainerConfigurator;
import unnamed.ViewModelLocator;

public class ContentViewActivity extends AbstractToolbarActivity implements ContentItemCallback, VideoPlaybackHost, ActivityConfig {
  /**
   * Both keys are written by createIntent and read by initImagePicker, so both sides must use
   * these constants for the extras to round-trip.
   */
  private static final String issueIdKey = KeyFactory.buildKey("ContentViewActivity", "ISSUE_ID");
  private static final String startIndexKey = KeyFactory.buildKey("ContentViewActivity", "START_INDEX");
  @BindView(R.id.container)
  Container container;
  @BindView(R.id.coordinatorLayout)
  CoordinatorLayout coordinatorLayout;
  private ListAdapterState<ContentItem> contentItems;
  /**
   * Zero-based page index: seeded from the start-index extra, replaced whenever a scroll comes to
   * rest, and read by the title and by showCurrentPage.
   */
  private int currentIndex;
  private LinearLayoutManager layoutManager;
  /**
   * Built once per activity; getRecycledViewPool returns this same instance on every call, so
   * every caller shares one pool.
   */
  private final RecycledViewPool recycledViewPool = new RecycledViewPool();
  private long issueId;
  /**
   * Starts false, so the first applyFullscreenMode call sets the default flags and a visible
   * toolbar.
   */
  private boolean fullscreen = false;

  public static Intent createIntent(Context context, long issueId, int startIndex) {
    Intent intent = new Intent(context, ContentViewActivity.class);
    intent.putExtra(issueIdKey, issueId);
    intent.putExtra(startIndexKey, startIndex);
    return intent;
  }

  @Override
  public final int getLayoutResId() {
    return R.layout.activity_single_content_view;
  }

  @Override
  public final int getToolbarMode() {
    return 0;
  }

  @Override
  public final void initImagePicker(Bundle savedInstanceState) {
    super.initImagePicker(savedInstanceState);
    // Without extras the screen cannot know which issue to load, so it fails at once instead of
    // going on with defaults.
    if (getIntent().getExtras() == null) {
      throw new RuntimeException("No extras passed");
    }

    // Bundle.getLong gives 0 if the key is absent; createViewModel later passes this id to the
    // factory, so it must be read before that call.
    issueId = getIntent().getExtras().getLong(issueIdKey);
    currentIndex = getIntent().getExtras().getInt(startIndexKey);
  }

  @Override
  public final boolean shouldShowTitle() {
    return false;
  }

  @Override
  public final void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);

    final ViewGroup decorRoot = new DecorLayoutBuilder()
        .with(this)
        .translucentStatusBar(true)
        .translucentNavigationBar(true)
        .attach()
        .build();

    final Toolbar toolbar = this.toolbar;
    // With a translucent status bar the toolbar sits under it, so its height becomes status bar
    // plus toolbar height; for example 24 and 56 give 80.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // offset for AppBar status bar
      ViewGroup.LayoutParams params = toolbar.getLayoutParams();
      params.height = SystemBarDimens.getStatusBarHeight(this) + SystemBarDimens.getToolbarHeight(this);
    }

    decorRoot.setClipChildren(false);
    decorRoot.setClipToPadding(false);

    toolbar.setBackgroundColor(ColorCompat.getColor(this, R.color.semitransparent_primary));
    toolbar.invalidate();
    toolbar.requestLayout();

    applyTitleColor();
    applyBackwardColor();
    configureBackwardDefault();
    setBackwardLeftDrawable(R.drawable.ic_close);

    // Horizontal and not reversed. PagerSnapHelper below makes a scroll settle on a single page.
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    container.setHasFixedSize(true);

    container.setLayoutManager(layoutManager);
    ContainerConfigurator.configure(container);

    contentItems = new ListAdapterState<>();

    // Wraps the single item provider in the adapter used by the container; contentItems is the
    // state that AdapterDiff.update later writes into.
    RecyclerViewObserver concatAdapter = RecyclerViewObserver.withAdapters(
        new ArrayList<ItemProvider>() {{
          add(ContentViewActivity.this.contentItems);
        }},
        null
    );

    container.setAdapter(concatAdapter);

    PagerSnapHelper snapHelper = new PagerSnapHelper();
    snapHelper.attachToRecyclerView(container);

    container.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The page is only read once the scroll is idle, after the snap helper has settled, so the
        // title does not flicker during a drag or fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Once snapped, one full page fills the width, so the first visible position is the page
          // shown; this gives -1 when there are no items.
          currentIndex = ContentViewActivity.this.layoutManager.findFirstVisibleItemPosition();
          // reset the title after moving to view other content
          ContentViewActivity.this.updatePageTitle();
        }
      }
    });

  }

  @Override
  public void onBackwardActionClick(View v) {
    super.onBackwardActionClick(v);
    onBackPressed();
  }

  /**
   * The title reads "N of M". With currentIndex 2 the first number is 3, and the second comes from
   * layoutManager.getItemCount().
   */
  private void updatePageTitle() {
    setToolbarTitle((currentIndex + 1) + " of " + layoutManager.getItemCount());
  }

  /**
   * Sets the title first and then jumps, without animation, to currentIndex; it relies on the
   * adapter already holding the new items.
   */
  private void showCurrentPage() {
    updatePageTitle();
    container.scrollToPosition(currentIndex);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplies the flags on every focus change, so the window matches the fullscreen field again
    // after focus returns.
    applyFullscreenMode();
  }

  private void applyFullscreenMode() {
    if (fullscreen) {
      getWindow().getDecorView()
          .setSystemUiVisibility(
              // Immersive mode
              View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_IMMERSIVE);
    } else {
      getWindow().getDecorView()
          .setSystemUiVisibility(
              // Default mode
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    Toolbar toolbar = this.toolbar;
    // The transition starts before the visibility change below, so that change is what gets
    // animated. Entering fullscreen waits 200 ms and then hides over 450 ms with an accelerating
    // curve; leaving shows over 300 ms at once with a decelerating curve.
    TransitionUtils
        .beginDelayedTransition(
            coordinatorLayout,
            new ToolbarTransition()
                .setInterpolator(fullscreen ? new AccelerateInterpolator(1.5F) : new DecelerateInterpolator(1.5F))
                .setStartDelay(fullscreen ? 200L : 0L)
                .setDuration(fullscreen ? 450L : 300L)
                .addTarget(toolbar)
        );

    toolbar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
  }

  @Override
  public final void toggleFullscreen(long postId, int contentIndex) {
    fullscreen = !fullscreen;
    applyFullscreenMode();
  }

  @Override
  public final int getContentFilter(Post.ContentFilter filter) {
    return ContentItemCallback.Filters.DEFAULT;
  }

  @Override
  public final TaskExecutor getExecutor() {
    return super.getTaskExecutor();
  }

  @Override
  public final RecycledViewPool getRecycledViewPool() {
    return recycledViewPool;
  }

  @Override
  public final ViewModelBase createViewModel() {
    super.createViewModel();
    ContentsViewModel contentsViewModel = ViewModelLocator
        .of(this,
            new UserViewModelFactory(getApplication(), issueId))
        .get(ContentsViewModel.class);

    contentsViewModel.contents.observe(
        this,
        this::onContentLoaded
    );

    return contentsViewModel;
  }

  private void onContentLoaded(List<Content> contents) {
    // A null list is ignored and keeps what is shown; an empty list goes on and empties the
    // adapter.
    if (contents == null) {
      return;
    }
    List<ContentItem> list = new ArrayList<>();
    int size = contents.size();

    for (int i = 0; i < size; i++) {
      Content content = contents.get(i);
      ContentItem item = null;
      switch (content.determineContentType()) {
        case IMAGE:
          // The loop index becomes the item's position, so items match the order of the contents
          // list.
          item = new ImageContentItem(content.getUrl(), issueId, i, this);
          break;
        case VIDEO:
          item = new VideoContentItem(
              content.getId(),
              content.getWebmOrMp4Url(),
              issueId,
              i,
              content.getThumbnail(),
              this,
              this);
          break;
      }
      list.add(item);
    }

    AdapterDiff.update(contentItems, list);
    // Posted to run on a later pass of the UI thread after the diff has been handed over, so the
    // item count in the title and the scroll target both see the new list. For example, with a
    // start index of 2 and 5 items, the title reads "3 of 5".
    container.post(this::showCurrentPage);
  }
}
