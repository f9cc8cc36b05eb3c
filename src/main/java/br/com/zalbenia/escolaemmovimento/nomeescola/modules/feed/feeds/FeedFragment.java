/*
 * Fragment that shows the feed list. It wires a cursor loader, a presenter and the FeedAdapter
 * together. The loader (id 10, built by StudentLoaderFactory) delivers local feed rows into the
 * adapter. The presenter, created in onViewCreated with a TimelineServiceImpl, reports back
 * through onFeedLoaded and onError, which update hasMore and the footer. The presenter is attached
 * in onResume and detached in onPause. Loading modes are 0 when the list is empty, 1 for refresh
 * or resume and 2 for load more. Student filter taps restart the loader with an ID_STUDENT
 * argument, and separate class requests decide whether the post button appears.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract.*;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.loader.StudentLoaderFactory;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.localization.ParentPositionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.PostActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ClassServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.TimelineServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ClassroomService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ClientFilterButton;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SwipeRefreshLayout.OnRefreshListener, ItemClickListener, FeedContract.View {

	private ClassroomService classService;
	private FeedAdapter feedAdapter;
	private StudentLoaderFactory feedProvider;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout noDataLayout;
	private SwipeRefreshLayout swipeRefresh;
	private TextView noDataText;
	/**
	 * Starts false and is written only by the class-loading callbacks; showFloatingButton reads it
	 * to decide whether posting is offered.
	 */
	private Boolean canPost = false;
	private LinearLayoutManager layoutManager;
	/**
	 * Counts automatic load-more calls for the current filter; reset to 0 whenever a student
	 * filter is chosen.
	 */
	private int retryCount;
	private View loadingAnim;
	private FeedContract.Presenter presenter;
	private String selectedChildId;
	/**
	 * Gates the scroll-triggered load-more and mirrors the adapter footer through setHasMore.
	 */
	private boolean hasMore;
	/**
	 * Cleared just before a message detail opens, so the next onResume skips one reload; onResume
	 * sets it back to true.
	 */
	private boolean reloadOnResume;

	private FloatingActionButton postButton;
	private List<SortableItem> students;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.feed_fragment_activity, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.feed_list_view);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		noDataLayout = (SwipeRefreshLayout) view.findViewById(R.id.no_data);
		noDataText = (TextView) view.findViewById(R.id.no_data_text_view);
		loadingAnim = view.findViewById(R.id.feed_loading_anim);

		// The spinner shows until the first non-empty cursor, a feed result or an error hides it.
		loadingAnim.setVisibility(View.VISIBLE);
		hasMore = true;
		selectedChildId = null;
		retryCount = 0;
		reloadOnResume = true;
		return view;
	}

    public void setFeedCursor(Cursor cursor) {

        getFeedAdapter().changeCursor(cursor);
    }

    /**
     * The loader's cursor is about to go away, so the adapter is given null instead of holding
     * onto it.
     */
    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
		setCursorData(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// 10 is the request code passed to AppHelper.requestPermissions in openParentPosition;
			// the location screen opens only if the first result is granted.
			case 10: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openParentPosition();
				}
			}
			break;
			default:
				break;
		}
	}
	@Override
	public void onFeedLoaded(List<AppVersion> mensagemList, int mode) {
		// Mode 1 always keeps hasMore on. For modes 0 and 2 an empty or null list turns it off;
		// for example, a mode 2 call that returns no messages hides the footer and stops
		// scroll-triggered loads.
		if (mode != 0 && mode != 2) {
			setHasMore(true);
		} else if (mensagemList != null && mensagemList.size() != 0) {
			setHasMore(true);
		} else {
			setHasMore(false);
		}
		loadingAnim.setVisibility(View.GONE);
		stopRefreshing();
	}

	@Override
	public void onError(Exception e, int mode) {
		stopRefreshing();
		setHasMore(false);
		loadingAnim.setVisibility(View.GONE);
		// listener is inherited from BaseFragment; error handling is delegated there after the
		// refresh and loading states are cleared.
		listener.handleError(e);
	}

	@Override
	public void showNoConnection() {
		showMessage(R.string.no_connection);
	}

	@Override
	public void onReselected() {
		recyclerView.smoothScrollToPosition(0);
		// Asks the adapter to click the first filter on the next header rebuild, and notifying
		// position 0 triggers that rebuild.
		getFeedAdapter().setSelectFirstFilter(true);
		getFeedAdapter().notifyItemChanged(0);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return getFeedProvider().createLoader(args, getActivity());
	}

	@Override
	public void onRefresh() {
		// A list that already has rows refreshes with mode 1. Otherwise it first checks the
		// network, shows the spinner and does a full mode 0 load, or reports no connection and
		// stops the spinner.
		if (getFeedAdapter().getItemCount() > 0) {
			presenter.loadFeed(1);
		} else if (AppHelper.isNetworkAvailable(activity)) {
			swipeRefresh.setRefreshing(true);
			listener.onLoadingFinished();
			presenter.loadFeed(0);
		} else {
			showMessage(getResources().getString(R.string.no_connection));
			stopRefreshing();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		setCursorData(cursor);
		// An empty result with no valid child selected (for example the initial null id) asks the
		// presenter for a full mode 0 load; with a valid child only the empty view is shown.
		if (cursor == null || cursor.getCount() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (!presenter.isValidChild(selectedChildId)) {
				presenter.loadFeed(0);
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
			loadingAnim.setVisibility(View.GONE);
		}

		// When a valid child is selected, every loader delivery may trigger a load-more, capped by
		// retryCount in loadMoreIfNeeded.
		if (presenter.isValidChild(selectedChildId)) {
			loadMoreIfNeeded();
		}
	}

	private void setupRecyclerView() {
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Only a completely visible footer counts. With 20 data rows the footer sits at 20
				// + 1 = 21, after the header and rows 1..20.
				final int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

				// trigger load more when the footer becomes visible
				if (dy != 0 && hasMore && lastVisibleItemPosition == getFeedAdapter().getDataCount() + 1) {
					presenter.loadFeed(2);
				}
			}
		});
	}



	/**
	 * The first three calls per selected child each request mode 2. After that, the visible span
	 * (last minus first) is compared with the data count. For example first 0 and last 5 give 5,
	 * and with 4 rows 5 >= 4 turns hasMore off.
	 */
	private void loadMoreIfNeeded() {
		if (retryCount < 3) {
			presenter.loadFeed(2);
			retryCount++;
		} else {
			int firstIndex = layoutManager.findFirstVisibleItemPosition();
			int lastIndex = layoutManager.findLastVisibleItemPosition();
			int size = lastIndex - firstIndex;
			int dataCount = getFeedAdapter().getDataCount();
			if (size >= dataCount) {
				setHasMore(false);
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Negative positions come only from filter buttons, which report -1.
		if (position < 0) {
			onChildSelected(view);
		} else {
			// Subtracts one for the header row; getFeedItem returns an empty AppVersion rather
			// than null for an invalid index.
			final AppVersion item = getFeedAdapter().getFeedItem(position - 1);
			// Only beta items open the detail screen. They are stored as read by _id, and
			// the reload on resume is turned off.
			if (item != null && item.isBeta()) {
				reloadOnResume = false;
				item.setUnread(Boolean.valueOf(false));
				// FEED_URI and toReadValues come from the static import of the database feed
				// contract; the read flag is written to the row with a matching _id.
				getContext().getContentResolver()
						.update(FEED_URI, toReadValues(item), "_id = ? ",
								new String[]{item.getId()});

				listener.openFeedDetail(item, findStudent(item.getStudentId()));
			}
		}

	}

	private void openPostScreen() {

		final Intent it = new Intent(getActivity(), PostActivity.class);
		startActivity(it);

	}

	private void onChildSelected(View view) {
		final ClientFilterButton button = (ClientFilterButton) view;
		// The client's name is used as the student id for both validation and the loader argument.
		selectedChildId = button.getClient().getName();
		// Resetting allows up to three fresh load-more attempts for the new filter.
		retryCount = 0;
		loadFeedFor(selectedChildId);
	}

	/**
	 * Lazily creates the adapter with no cursor, attaches it to the RecyclerView and passes the
	 * current students. It needs recyclerView to be set, so it must not run before onCreateView.
	 */
	private FeedAdapter getFeedAdapter() {
		if (feedAdapter == null) {
			feedAdapter = new FeedAdapter(getContext(), null, this);
			recyclerView.setAdapter(feedAdapter);
			feedAdapter.setStudents(students);
		}
		return feedAdapter;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupRecyclerView();
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.base_color_app, R.color.white, R.color.base_color_app_secundary, R.color.base_color_app);

		noDataText.setText(R.string.no_data_feed);
		// The presenter must exist before initLoader, because onLoadFinished calls
		// presenter.isValidChild.
		presenter = new FeedPresenter(getSession(), AppHelper.getAppVersionName(getContext()), new TimelineServiceImpl(getActivity()), this);
		getLoaderManager().initLoader(10, null, this);
		checkCanPost();
		// Students kept from an earlier view are reused; otherwise they are fetched, and
		// setStudents applies them when the response arrives.
		if (students != null)
			getFeedAdapter().setStudents(students);
		else
			loadStudents();
	}


	private void stopRefreshing() {
		swipeRefresh.setRefreshing(false);
	}

	private ClassroomService getClassService() {
		if (classService == null) {
			classService = new ClassServiceImpl(getActivity());
		}
		return classService;
	}


	private void checkCanPost() {
		getClassService().loadClasses(getSession(), new Response.Listener<List<Person>>() {
			@Override
			public void onResponse(List<Person> response) {
				// A null response falls back to fetchStudentClasses, whose callback later sets
				// canPost again; meanwhile the button is set up with canPost false.
				if (response == null) {
					checkCanPostWithError();
					canPost = false;
				} else if (response.size() == 0) {
					canPost = false;
				} else {
					canPost = true;
				}
				setupFloatingButton();
			}
		});
	}

	private void checkCanPostWithError() {
		getClassService().fetchStudentClasses(getSession(), new Response.Listener<List<Person>>() {
			@Override
			public void onResponse(List<Person> response) {
				if (response == null || response.size() == 0) {
					canPost = false;
				} else {
					canPost = true;
				}
				setupFloatingButton();
			}
		}, new ErrorCallback() {
			@Override
			public void onError(Exception ex) {
				canPost = false;
				setupFloatingButton();
			}

		});
	}

	private void loadStudents() {
		final StudentServiceImpl studentService = new StudentServiceImpl(getActivity());
		studentService.loadStudents(new Response.Listener<List<SortableItem>>() {
			@Override
			public void onResponse(List<SortableItem> response) {
				setStudents(response);
			}
		});
	}

	public void setStudents(List<SortableItem> items) {
		// Ignored when the fragment is detached or unavailable. The list is replaced only when its
		// size differs, so a same-sized list with different students is not applied.
		if (items != null && getActivity() != null && !isUnavailable()) {
			if (students == null || items.size() != students.size()) {
				if (students == null) {
					// The fragment owns this list and passes the same instance to the adapter, so
					// clearing and refilling it also changes what the adapter sees.
					students = new ArrayList<SortableItem>();
				} else {
					students.clear();
				}

				for (SortableItem student : items) {
					students.add(student);
				}

				getFeedAdapter().setStudents(students);
			}
		}
	}

	private void setCursorData(Cursor cursor) {
		setFeedCursor(cursor);
	}

	private void loadFeedFor(String studentId) {
		final Bundle arg = new Bundle();
		// An id that fails validation is left out, so the loader is restarted with an empty
		// bundle.
		if (presenter.isValidChild(studentId)) {
			arg.putString("ID_STUDENT", studentId);
		}
		// restartLoader drops the current loader data and runs a new query, which ends in
		// onLoadFinished.
		getLoaderManager().restartLoader(10, arg, this);
	}

	public void openParentPosition() {

		String[] permissions = new String[] {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
		};

		// When AppHelper.requestPermissions returns true the location screen opens directly;
		// otherwise the answer arrives in onRequestPermissionsResult under code 10.
		if(AppHelper.requestPermissions(getActivity(), permissions, 10)) {
			final Intent parentPositionIntent = new Intent(getActivity(), ParentPositionActivity.class);
			startActivity(parentPositionIntent);
		}

	}

	@Override
	public void onMenuItem(MenuItem item) {
		if (item.getItemId() == R.id.action_parent_position) {
			openParentPosition();
		}
	}

	public StudentLoaderFactory getFeedProvider() {
		if (feedProvider == null) {
			feedProvider = new StudentLoaderFactory();
		}
		return feedProvider;
	}

	@Override
	public void showFloatingButton() {
		// The button comes from the host listener each time; it is configured only when posting is
		// allowed and the host returned a button.
		postButton = listener.createFloatingButton(this);
		if (canPost && postButton != null) {
			postButton.setVisibility(View.VISIBLE);
			postButton.setImageResource(R.drawable.message_post_filled);
			postButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPostScreen();
				}
			});

		}
	}

	private void setupFloatingButton() {
		showFloatingButton();
	}

	/**
	 * Matches by name, the same field onChildSelected uses as the child id; returns null when
	 * students are not loaded or nothing matches.
	 */
	public SortableItem findStudent(String childId) {
		if (students != null) {

			for (SortableItem student : students) {
				if (student.getName().equals(childId))
					return student;
			}

		}
		return null;
	}


	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// Keeps the footer spinner in step with the scroll trigger, so the footer shows exactly
		// while more pages may be requested.
		getFeedAdapter().setShowLoading(hasMore);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Attaching here lets the presenter deliver results only while resumed; mode 1 refreshes
		// on every return except the one right after opening a detail.
		if (!isUnavailable()) {
			presenter.attachView(this);
			if (reloadOnResume) {
				presenter.loadFeed(1);
			}
			reloadOnResume = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching leaves the presenter with a null view while paused, and pending class requests
		// are cancelled so their callbacks do not reach the paused fragment.
		presenter.attachView(null);
		getClassService().cancelRequests();
	}

}
