package com.minolia.ottobuddy.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.claim.list.AssignClaimListFragment;
import app.claim.list.BaseListFragment;
import app.claim.listener.ClaimEventListener;
import app.claim.model.Claim;
import app.claim.model.ClaimListType;
import app.claims.ClaimFileManager;
import app.claims2.LogoutHelper;
import app.claims2.StatusTrackerFetcher;
import app.claims2.ValidationFetcher;
import app.investigate.OutboxFragment;
import app.outbox.OutboxUploader;
import app.peltatro.DataSyncHelper;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.services.UploadServiceUpdate;

/**
 * The surveyor's main screen after login: the assigned claims, the alt claims and the outbox, the count of
 * assigned claims, the new alt claim dialog and logout.
 */
public class MainActivity extends BaseFragmentActivity implements ClaimEventListener {
	private TextView workbenchCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setSupportActionBar(findViewById(R.id.toolbar));
		workbenchCount = findViewById(R.id.workbench_count);
		findViewById(R.id.tab_assigned).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAssignedClaims();
			}
		});
		findViewById(R.id.tab_alt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClaims(ClaimListType.ALT_CLAIM);
			}
		});
		findViewById(R.id.tab_outbox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOutbox();
				// the claims not yet uploaded (or whose upload failed) are sent again, unless an upload is queued or running
				if (!UploadServiceUpdate.isUploading) {
					new OutboxUploader().startOutboxUpload(MainActivity.this);
				}
			}
		});
		// Only on first creation; after recreation the fragment manager restores the list that was
		// shown.
		if (savedInstanceState == null) {
			showAssignedClaims();
		}
		// Counted from the stored claim files on each creation; refreshWorkbenchCount updates it
		// later.
		showCount();
		StatusTrackerFetcher.fetch(this);
		ValidationFetcher.getInstance().fetchValidations("", "", this);
		// Performance is fetched until isPerformanceSynced is true in demopref. This screen never
		// sets that flag.
		if (!getSharedPreferences("demopref", MODE_PRIVATE).getBoolean("isPerformanceSynced", false)) {
			new DataSyncHelper(this).fetchPerformance(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_alt_claim) {
			// Dialog id 5 is the new alt claim dialog.
			showDialog(5);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the number of assigned claims, and the shown claim list again once new claims are saved. */
	public void refreshWorkbenchCount() {
		showCount();
		// Only the two claim lists are reloaded. The outbox, or no fragment (null), stays as it
		// is.
		String shown = shownListType();
		if (ClaimListType.ASSIGNED_CLAIM.name().equals(shown) || ClaimListType.ALT_CLAIM.name().equals(shown)) {
			showClaims(ClaimListType.valueOf(shown));
		}
	}

	@Override
	public void onAltClaimSaved() {
		refreshWorkbenchCount();
	}

	@Override
	public void logoutButtonClicked(View view) {
		new LogoutHelper(this).logout("LogOut", 0);
	}

	@Override
	public void onClaimUploadStatusChanged(Claim claim) {
		// Status changes concern only the outbox, and it is rebuilt only while shown.
		if (ClaimListType.OUTBOX.name().equals(shownListType())) {
			showOutbox();
		}
	}

	@Override
	public void goToMainScreen() {
		showAssignedClaims();
	}

	private void showCount() {
		workbenchCount.setText("Assigned claims: " + new ClaimFileManager(this).getAssignedClaims().size());
	}

	private String shownListType() {
		// listType holds the ClaimListType name as text, compared with name() by the callers.
		BaseListFragment list = (BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.base_frg);
		return list == null ? null : list.listType;
	}

	private void showAssignedClaims() {
		showClaims(ClaimListType.ASSIGNED_CLAIM);
	}

	/** The assigned claims, or the saved alt claims. */
	private void showClaims(ClaimListType type) {
		// commitNow applies the replace at once, so shownListType sees the new list right after.
		// It cannot be combined with addToBackStack.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_frg, AssignClaimListFragment.Companion.newInstance(0, type)).commitNow();
	}

	/** The outbox list of the stored claims. */
	private void showOutbox() {
		// The outbox gets the stored claims as read now; onClaimUploadStatusChanged rebuilds it
		// for later changes.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_frg, OutboxFragment.newInstance(new ClaimFileManager(this).getAllClaims())).commitNow();
	}
}
