/*
 * Shows one claim, loaded by key through ClaimFileManager, in the frame_id container, and picks
 * the first fragment from the selected tab passed in the intent. Fragments call back through the
 * three listener interfaces. The confirm callbacks save temporary IL claims with the decrypted
 * user as owner and add the next fragment to one transaction, which they then commit.
 * onConfirmInvestigate also sends the claim and queues its upload through UploadServiceUpdate.
 * onClaimUploadStatusChanged refreshes an outbox list in base_frg if one is showing. claimNo and
 * selectedTab survive recreation through the saved instance state.
 */
package com.minolia.ottobuddy.view;

import app.claim.list.BaseListFragment;
import app.claim.model.Claim;
import app.claim.model.ClaimListType;
import app.claim.model.UploadState;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import app.claim.listener.ClaimActionListener;
import app.claim.listener.ClaimConfirmListener;
import app.claim.listener.ClaimEventListener;
import app.investigate.BaseFragment;
import app.investigate.ClaimSurveyFragment;
import app.investigate.InvestigateFragment;
import app.investigate.InvestigateUcdFragment;
import app.investigate.OutboxFragment;
import app.util.AppConstants;
import app.util.DeviceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.services.UploadServiceUpdate;

import java.util.ArrayList;

public class ClaimDetailActivity extends BaseFragmentActivity implements ClaimEventListener, ClaimActionListener, ClaimConfirmListener {

	private static String logTag = "ClaimDetailActivity--->>";
	/**
	 * Static, set in onCreate, so getCurrentUserId returns the user decrypted by the most recently
	 * created instance.
	 */
	private static String currentUserId = "";

	String claimNo;
	private String selectedTab;
	private Fragment currentFragment;

	public static String getCurrentUserId() {
		return currentUserId;
	}

	/**
	 * Loads all claims, then either updates an OutboxFragment already in base_frg or adds a
	 * replacement to the caller's transaction. Any exception is logged and ignored.
	 */
	private void showOutboxList(FragmentTransaction ft) {
        try {
            ClaimFileManager claimFileManager = new ClaimFileManager(this);

            BaseListFragment listFragment = (BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.base_frg);
            // True when base_frg is empty or shows a list of another type.
            boolean outboxNotExists = listFragment == null || !listFragment.listType.equals(ClaimListType.OUTBOX.name());
            ArrayList<Claim> claims = claimFileManager.getAllClaims();
            if (outboxNotExists) {
                ft.replace(R.id.base_frg, OutboxFragment.newInstance(claims));
            } else {
                ((OutboxFragment)listFragment).setClaimList(claims);
            }
        } catch (Exception e) {
            Log.d("Error=", "" + e.getMessage());
        }
	}

	/**
	 * Acts only while base_frg shows the outbox. A COMPLETE upload reloads the whole list and
	 * removes the frame_id fragment in a new transaction that is committed right away. Any other
	 * status updates that one claim's row.
	 */
	@Override
	public void onClaimUploadStatusChanged(Claim claim) {
		try {
			BaseListFragment listFragment = (BaseListFragment) getSupportFragmentManager().findFragmentById(R.id.base_frg);
			ClaimFileManager cfm = new ClaimFileManager(this);

			if(listFragment != null && listFragment.listType.equals(ClaimListType.OUTBOX.name())) {
				OutboxFragment outboxFragment = (OutboxFragment) listFragment;
				if (claim.getUploadStatus().equals(UploadState.COMPLETE.name())){
					outboxFragment.setClaims(cfm.getAllClaims());
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					removeCurrentFragment(ft);
					ft.commit();
				} else {
					outboxFragment.updateClaimStatus(claim);
				}
			}
		} catch (Exception e) {
			Log.d(logTag, "Error in updateOutboxClaimUploadStatus()->" + e.getMessage());
		}
	}

	@Override
	public void goToMainScreen() {
		Intent mainScreen = new Intent(this,MainActivity.class);

		// With CLEAR_TOP, a MainActivity already in the task is brought forward and the activities
		// above it are closed.
		mainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainScreen);
	}

	/**
	 * Temporary IL claims are saved with their owner before the next fragment is shown. The
	 * caller's transaction is committed only after showSurveyDetail adds its replace.
	 */
	@Override
	public void onConfirmSurvey(Claim claim) {
		Log.d(logTag, "--In onClaimConfirm()--");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (ClaimType.IL_CLAIM_TEMP.equals(claim.getClaimType())) {
			ClaimFileManager cfm = new ClaimFileManager(this);
			claim.setClaimOwner(getDecryptedUserId(this));
			cfm.saveIlClaim(claim);
		}
		showSurveyDetail(claim, ft);
		ft.commit();
	}

	@Override
	public void onConfirmSecondInvestigate(Claim claim) {
		Log.d(logTag, "--In onClaimConfirm()--");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (ClaimType.IL_CLAIM_TEMP.equals(claim.getClaimType())) {
			ClaimFileManager cfm = new ClaimFileManager(this);
			claim.setClaimOwner(getDecryptedUserId(this));
			cfm.saveIlClaim(claim);
		}
		showSecondInvestigation(claim, ft);
		ft.commit();
	}

	public void showSurveyDetail(Claim claim, FragmentTransaction ft) {
		// Sets the shared static claim that other code reads through AppConstants.
		AppConstants.currentClaim = claim;
		BaseFragment detail = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_id);
		boolean show = true;
		// The fragment is not replaced when frame_id already holds an investigate fragment for
		// which isAdded is true.
		if (detail != null && detail.getFragmentType() != null) {
			show = !(detail.isAdded() && detail.getFragmentType().equals("investigate_frg"));
		}
		if (show) {
			ft.replace(R.id.frame_id, InvestigateUcdFragment.newInstance(claim), "survey_detail_frg");

		}
	}
	/**
	 * Same pattern as showSurveyDetail, keyed on "investigate_frg3" and showing an
	 * InvestigateFragment.
	 */
	public void showSecondInvestigation(Claim claim, FragmentTransaction ft) {
		AppConstants.currentClaim = claim;
		BaseFragment detail = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_id);
		boolean show = true;
		if (detail != null && detail.getFragmentType() != null) {
			show = !(detail.isAdded() && detail.getFragmentType().equals("investigate_frg3"));
		}
		if (show) {
			ft.replace(R.id.frame_id, InvestigateFragment.newInstance(claim), "survey_detail_frg3");

		}
	}
	@Override
	public void onBackPressed(){
		currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_id);
		// back navigation only leaves the screen when no fragment is shown
		try {
			// A null fragment makes this call throw a NullPointerException, and that exception is
			// what reaches the superclass call.
			currentFragment.getClass();
		} catch(Exception e) {
			Log.d("Error=", "" + e.getMessage());
			super.onBackPressed();
		}
	}
	/**
	 * A fresh start needs intent extras with a string "id", and a missing bundle or id throws. A
	 * restart reads the values that onSaveInstanceState wrote.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TAG","claim detail activity");
		setContentView(R.layout.activity_claim_detail);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Log.v("ClaimDetailActivity", "onCreate");

		currentUserId = getDecryptedUserId(this);

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			claimNo = extras.getString("id").toString();
			selectedTab = (String) extras.get("selectedTab");
		} else {
			try {
				// claimNo and selectedTab are saved in onSaveInstanceState.
				claimNo = savedInstanceState.get("claimNo").toString();
				selectedTab = (String) savedInstanceState.get("selectedTab");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty tab reaches the last else below and loads the survey fragment.
		if(selectedTab==null){
			selectedTab = "";
		}
		ClaimFileManager cfm = new ClaimFileManager(this);
		// by claim number, or by alt number for an alt claim
		Claim claim = cfm.getClaimByKey(claimNo);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// An exact "OUTBOX" stops here, so the case-insensitive branch below only catches other
		// casings such as "outbox".
		if( selectedTab != null && (ClaimListType.OUTBOX.name().equals(selectedTab) || ClaimListType.ALT_CLAIM.name().equals(selectedTab))){
			// outbox and alt claim tabs load no fragment here
		} else if(selectedTab != null && "surveyDetails".equals(selectedTab)) {
			Log.e("TAG", "surveyDetails");
				loadSurveyFragment(claim, ft);
		} else if(selectedTab != null && selectedTab.equalsIgnoreCase(""+ClaimListType.OUTBOX)){
			showOutboxList(ft);
			Log.e("TAG", "surveyDetails2");
		} else {
			loadSurveyFragment(claim, ft);
			Log.e("TAG", "surveyDetails3");
		}
		// Committed even when no branch added anything.
		ft.commit();

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("claimNo", claimNo);
		outState.putString("selectedTab", selectedTab);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** The UCD form is saved: the survey is done, so the claim goes to the outbox and its upload starts. */
	@Override
	public void onConfirmInvestigate(Claim claim) {
		Log.d(logTag, "--In onClaimConfirm()--");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (ClaimType.IL_CLAIM_TEMP.equals(claim.getClaimType())) {
			ClaimFileManager cfm = new ClaimFileManager(this);
			claim.setClaimOwner(getDecryptedUserId(this));
			cfm.saveIlClaim(claim);
		}
		// The flag is set before sendClaim, so the claim handed on already carries it.
		claim.setSurveyDone(true);
		new ClaimFileManager(this).sendClaim(claim);
		// The upload is keyed on the claimNo this activity opened, not on a key read from the
		// claim object.
		startClaimUpload(claimNo);
		showInvestigation(claim, ft);
		ft.commit();
	}
	/**
	 * If frame_id already holds an added survey_frg, it is given the new claim in place. Otherwise
	 * a new ClaimSurveyFragment replaces whatever is there.
	 */
	public void loadSurveyFragment(Claim claim, FragmentTransaction ft) {
		Log.e("TAG","loadSurveyFragment:");
		BaseFragment detail = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_id);
		boolean show = false;
		if (detail != null && detail.getFragmentType() != null) {
			show = (detail.isAdded() && detail.getFragmentType().equals("survey_frg"));
		}
		if (!show) {
			Log.e("TAG","loadSurveyFragment1:");
			ClaimSurveyFragment claimSurveyFragment = ClaimSurveyFragment.newInstance(claim);
			ft.replace(R.id.frame_id, claimSurveyFragment,"survey_detail_frg");
		} else {
			Log.e("TAG","loadSurveyFragment2:");
			ClaimSurveyFragment claimSurveyFragment = (ClaimSurveyFragment) detail;
			claimSurveyFragment.updateClaim(claim);
		}
	}
	/**
	 * The upload request carries the claim key, the user id saved by DeviceUtils and the decrypted
	 * password. Any failure to queue it is logged and not reported to the caller.
	 */
	@Override
	public void startClaimUpload(String _id){
		Log.e("TAG","uploadClaimUsingService:"+_id);
		try{
			Intent intent = new Intent(this, UploadServiceUpdate.class);
			intent.putExtra("_id", _id);
			intent.putExtra("userId",  DeviceUtils.getSavedUserId(this));
			intent.putExtra("password",  getDecryptedPassword(this));
			UploadServiceUpdate.enqueueUpload(this, intent);
		}catch(Exception e){
			Log.e("TAG","Service problem ClaimDetailActivity" +e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the frame_id fragment unless an added survey_frg is already there, in which case
	 * that fragment is kept and not given the new claim.
	 */
	public void showInvestigation(Claim claim, FragmentTransaction ft) {
		BaseFragment detail = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.frame_id);
		boolean show = true;
		if (detail != null && detail.getFragmentType() != null) {
			show = !(detail.isAdded() && detail.getFragmentType().equals("survey_frg"));
		}
		if (show) {
			ft.replace(R.id.frame_id, ClaimSurveyFragment.newInstance(claim), "survey_detail_frg");
		}
	}
}
