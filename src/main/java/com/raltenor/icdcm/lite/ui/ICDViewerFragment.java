/*
 * Shows one ICD record at a time from the list shared through ICDPass.ICDList, with previous and
 * next buttons that wrap at both ends. Three WebViews take turns: one shows the current record's
 * HTML while the other two are filled in the background with its neighbours, so a page turn mostly
 * swaps visibility. The selection comes from the host activity's intent in onCreateView or from
 * SetArguments, and both paths run LoadForm, then LoadDetails, then LoadICD(0). The star button
 * flips the record's Favorite value, saves it through DBUpdate and tells an optional
 * OnFavClickListener. The IsLoading flag stops RefreshFavorites' own setChecked calls from
 * counting as clicks, and links to .htm pages inside the HTML open a new viewer activity for the
 * linked code.
 */
package com.raltenor.icdcm.lite.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenor.icdcm.lite.R;
import com.raltenor.icdcm.lite.database.DBManager;
import com.raltenor.icdcm.lite.database.DBUpdate;
import com.raltenor.icdcm.lite.database.ICD;
import com.raltenor.icdcm.lite.phone.ICDViewerActivity;
import com.raltenor.icdcm.lite.util.ActivityHelper;
import com.raltenor.icdcm.lite.util.AnalyticsUtils;
import com.raltenor.icdcm.lite.util.FractionalTouchDelegate;
import com.raltenor.icdcm.lite.util.ICDPass;
import com.raltenor.icdcm.lite.util.ICDUtil;
import com.raltenor.icdcm.lite.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ICDViewerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "ICDViewerFragment";

	LinearLayout pnlNavigation;
	TextView session_title;
	TextView session_subtitle; 
	
	private CompoundButton mStarred;
	protected TextView titleText;
	protected TextView employeeNameText;
	protected int managerId;

	/**
	 * Index into ICDList of the record on screen; every lookup of the current record, the page
	 * label and the wrap-around neighbours derive from it, so it must stay within 0 to size-1.
	 */
	protected int SelectedICDKey;
	protected int SelectedICDIndex;
	protected int ICDKey;
	protected int DetailMode;
	protected String title;
	/**
	 * Same list object as ICDPass.ICDList at load time, so changes to Favorite and Notes on its
	 * entries are seen by any other code holding that list.
	 */
	protected List<ICD> ICDList;
	protected int Type;	

	private String Condition;
	private String Sort;

	private DBManager.SourceType viewType;

	private boolean ISOnHold;
	private WebView mWebView;	
	private WebView mWebView1;
	private WebView mWebView2;
	private WebView mWebView3;
	private TextView lblPages;
	
    /**
     * May stay null; onCheckedChanged calls it inside a try block whose catch ignores the
     * resulting exception.
     */
    OnFavClickListener _onFavClickListener = null;     

    public void setOnFavClickListener(OnFavClickListener listener) {
    	_onFavClickListener = listener;
    }

	/**
	 * True while code sets the star itself, so onCheckedChanged does not treat that change as a
	 * user toggle.
	 */
	private boolean IsLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		AnalyticsUtils.getInstance(getActivity()).trackPageView("/Viewer");
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu, inflater);
	  inflater.inflate(R.menu.share_menu_items, menu);
	}
	  
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	  if( item.getItemId() == R.id.menu_notes ) {
		  ICD icd = ICDList.get(SelectedICDIndex);
		  NotesDialog myDialog = new NotesDialog(getActivity(), "", new OnReadyListener());

		  // Stored notes use <br> line breaks; they become newlines for editing, and
		  // OnReadyListener turns them back before saving.
		  myDialog.notes = icd.Notes.replace("<br>", "\n");
		  
		  myDialog.show();

	  } else if( item.getItemId() == R.id.menu_share ) {
		  AnalyticsUtils.getInstance(getActivity()).trackEvent("ICD Viewer", "Click", "Share", 0);
		  ICD icd = ICDList.get(SelectedICDIndex);
		  ICDUtil.ShareICD(getActivity(), icd);
	  } 

	  return super.onOptionsItemSelected(item);
	}
	
    
    
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,	final boolean isChecked) {
		// Any exception, such as an index outside ICDList, is caught and ignored, so a toggle that
		// fails reports nothing.
		try {
			if (!IsLoading) {

				AnalyticsUtils.getInstance(getActivity()).trackEvent("ICD Viewer", "Click", "Favorite", 0);
				
				ICD icd = ICDList.get(SelectedICDIndex);				
				// The new value comes from the stored Favorite, not from isChecked: 1 becomes 0
				// and any other value becomes 1; isChecked is only passed on to the listener.
				if (icd.Favorite ==1) {
					icd.Favorite = 0; 
					System.out.print("checked");				
				} else { 
					icd.Favorite =1; 
					System.out.print("unchecked");
				}
			    DBUpdate.Update(getActivity(), icd, DBUpdate.MSGType.UpdateFavorite);
			    
				
			    try {
				    _onFavClickListener.onFavChecked(icd.ICDKey, isChecked);				    
			    } catch (Exception ex) {
			        // NOP
			    }
			    // Redraws the star from the stored value with IsLoading set, so the setChecked
			    // call inside does not run this toggle again.
			    RefreshFavorites();
		    
			}
		} catch (Exception ex) {
			// NOP
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		// When not on a Honeycomb tablet, categories 1, 2 and 3 set the action bar title and other
		// values leave it; the bar colour uses one value for DetailMode 3 and another for all
		// others.
		if (!UIUtils.isHoneycombTablet(getActivity())) {
			ICD icd = ICDList.get(SelectedICDIndex);
			// get the action helper and update titles
			ActivityHelper activityHelper = 
			       ((BaseActivity) getActivity()).getActivityHelper();
			switch (icd.category) {
			case 1:
				activityHelper.setActionBarTitle("ICD 9");
				break;
			case 2:
				activityHelper.setActionBarTitle("ICD 10");
				break;
			case 3:
				activityHelper.setActionBarTitle("HCPCS");
				break;
			default:
				break;
			}
	      
			if (icd.DetailMode ==3) {
				activityHelper.setActionBarColor(0xFFCC0033);
			} else {
				activityHelper.setActionBarColor(0xFFA4C639);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Static, so it is created and started by the first instance that builds a view and kept for
	 * all later ones.
	 */
	static HandlerThread handlerThread;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_icdviewer, container);
		
	    if (handlerThread == null)
	    {
	        handlerThread = new HandlerThread("My Handler");
	        handlerThread.start();
	    }

	    pnlNavigation = (LinearLayout) root.findViewById(R.id.pnlNavigation);
	    
		session_title = (TextView) root.findViewById(R.id.session_title);	
		session_title.setText("");
		session_subtitle = (TextView) root.findViewById(R.id.session_subtitle);	
		session_subtitle.setText("");

		
		mStarred = (CompoundButton) root.findViewById(R.id.star_button);
		mStarred.setVisibility(View.INVISIBLE);

	    IsLoading = true;
		mStarred.setFocusable(true);
	    mStarred.setClickable(true);	    
	    IsLoading = false;
	    
	    mStarred.setOnCheckedChangeListener(null);
	    mStarred.setOnCheckedChangeListener(this);
	    View starParent = root.findViewById(R.id.header_session);

	    FractionalTouchDelegate.setupDelegate(starParent, mStarred, new RectF(0.6f, 0f, 1f, 0.8f));       
	    System.out.print("1 test");
		
		lblPages = (TextView)root.findViewById(R.id.lblPages);	
		mWebView1 = (WebView) root.findViewById(R.id.webView1);
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.setBackgroundColor(Color.TRANSPARENT);
		 
		mWebView1 = (WebView) root.findViewById(R.id.webView1);
		mWebView1.getSettings().setJavaScriptEnabled(true);
		// Link clicks: the last path segment must contain ".htm" after its first character; for
		// example ".../a10.htm" gives code "a10", which is looked up with DBManager.GetICDList.
		// The last result whose ICDCode equals the code ignoring case is chosen, or index 0 if
		// none matches; an empty result does nothing.
		mWebView1.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	String arr[] = url.split("/");
		    	int position = 0;
		    	if (arr.length>0 && arr[arr.length -1].toLowerCase().indexOf(".htm")>0) {
		    		String code = arr[arr.length -1].toLowerCase().replace(".htm", "");
		    		
		    		
		    		  List<ICD> icd_list = DBManager.GetICDList(getActivity(), code);
		    		  
		    		  if (icd_list.size()>0) {
		    			  for (int ia=0;ia<icd_list.size();ia++) {
		    				  if (icd_list.get(ia).ICDCode.toLowerCase().equals(code)) {
			    					position = ia;
		    				  }
		    			  }

			    		  // A viewer fragment reads its records from ICDPass.ICDList in
			    		  // LoadDetails, so the list is published before startActivity; this
			    		  // fragment keeps its own reference to its earlier list.
			    		  ICDPass.ICDList = icd_list;
			    		  
			    		  ICD icd = icd_list.get(position);

			    		  final Intent intent = new Intent(getActivity(), ICDViewerActivity.class);
			    		  intent.putExtra("DetailMode", 1);
			    		  intent.putExtra("ICDKey", icd.ICDKey);
			    		  intent.putExtra("SelectedIndex", position);
			    		  intent.putExtra("Condition", Condition);
			    		  intent.putExtra("Title", icd.ICDCode);
			    		  intent.putExtra("Sort", Sort);
			    		  intent.putExtra("Type", Type);
			    		  startActivity(intent);
		    		  }
		    	}

		    	return true; // then it is not handled by default action
		  }
		});

		
		// Same link handling as mWebView1's client.
		mWebView2 = (WebView) root.findViewById(R.id.webView2);
		mWebView2.getSettings().setJavaScriptEnabled(true);
		mWebView2.setBackgroundColor(Color.TRANSPARENT);
		 
		mWebView2 = (WebView) root.findViewById(R.id.webView2);
		mWebView2.getSettings().setJavaScriptEnabled(true);
		mWebView2.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	String arr[] = url.split("/");
		    	int position = 0;
		    	if (arr.length>0 && arr[arr.length -1].toLowerCase().indexOf(".htm")>0) {
		    		String code = arr[arr.length -1].toLowerCase().replace(".htm", "");
		    		
		    		
		    		  List<ICD> icd_list = DBManager.GetICDList(getActivity(), code);
		    		  
		    		  if (icd_list.size()>0) {
		    			  for (int ia=0;ia<icd_list.size();ia++) {
		    				  if (icd_list.get(ia).ICDCode.toLowerCase().equals(code)) {
			    					position = ia;
		    				  }
		    			  }

			    		  ICDPass.ICDList = icd_list;
			    		  
			    		  ICD icd = icd_list.get(position);

			    		  final Intent intent = new Intent(getActivity(), ICDViewerActivity.class);
			    		  intent.putExtra("DetailMode", 1);
			    		  intent.putExtra("ICDKey", icd.ICDKey);
			    		  intent.putExtra("SelectedIndex", position);
			    		  intent.putExtra("Condition", Condition);
			    		  intent.putExtra("Title", icd.ICDCode);
			    		  intent.putExtra("Sort", Sort);
			    		  intent.putExtra("Type", Type);
			    		  startActivity(intent);
		    		  }
		    	}

		    	return true; // then it is not handled by default action
		  }
		});

		
		// Same link handling as mWebView1's client.
		mWebView3 = (WebView) root.findViewById(R.id.webView3);
		mWebView3.getSettings().setJavaScriptEnabled(true);
		mWebView3.setBackgroundColor(Color.TRANSPARENT);
		 
		mWebView3 = (WebView) root.findViewById(R.id.webView3);
		mWebView3.getSettings().setJavaScriptEnabled(true);
		mWebView3.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	String arr[] = url.split("/");
		    	int position = 0;
		    	if (arr.length>0 && arr[arr.length -1].toLowerCase().indexOf(".htm")>0) {
		    		String code = arr[arr.length -1].toLowerCase().replace(".htm", "");
		    		
		    		
		    		  List<ICD> icd_list = DBManager.GetICDList(getActivity(), code);
		    		  
		    		  if (icd_list.size()>0) {
		    			  for (int ia=0;ia<icd_list.size();ia++) {
		    				  if (icd_list.get(ia).ICDCode.toLowerCase().equals(code)) {
			    					position = ia;
		    				  }
		    			  }

			    		  ICDPass.ICDList = icd_list;
			    		  
			    		  ICD icd = icd_list.get(position);

			    		  final Intent intent = new Intent(getActivity(), ICDViewerActivity.class);
			    		  intent.putExtra("DetailMode", 1);
			    		  intent.putExtra("ICDKey", icd.ICDKey);
			    		  intent.putExtra("SelectedIndex", position);
			    		  intent.putExtra("Condition", Condition);
			    		  intent.putExtra("Title", icd.ICDCode);
			    		  intent.putExtra("Sort", Sort);
			    		  intent.putExtra("Type", Type);
			    		  startActivity(intent);
		    		  }
		    	}

		    	return true; // then it is not handled by default action
		  }
		});
				
		
		// mWebView points at whichever of the three views is visible; mWebView1 starts in that
		// role.
		mWebView = mWebView1;
		mWebView1.setVisibility(View.VISIBLE);
		mWebView2.setVisibility(View.INVISIBLE);
		mWebView3.setVisibility(View.INVISIBLE);
		
		// Only in this branch does the fragment read its selection from the intent and wire the
		// page buttons; otherwise nothing loads until SetArguments is called.
		if (!UIUtils.isHoneycomb()) {
	
			// Missing extras default to 0 or null; SelectedIndex must be a valid index into
			// ICDPass.ICDList, which the launching code sets.
			SelectedICDKey = getActivity().getIntent().getIntExtra("ICDKey", 0);
			SelectedICDIndex = getActivity().getIntent().getIntExtra("SelectedIndex", 0);
			ICDKey = getActivity().getIntent().getIntExtra("ICDKey", 0);	
			DetailMode = getActivity().getIntent().getIntExtra("DetailMode", 0);
			title = getActivity().getIntent().getStringExtra("Title");
			Type = getActivity().getIntent().getIntExtra("Type", 0);
			Condition = getActivity().getIntent().getStringExtra("Condition");
			Sort = getActivity().getIntent().getStringExtra("Sort");

			LoadForm();
			
	
			final View prev_button = root.findViewById(R.id.btn_prev_page);
			prev_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stepping back from index 0 wraps to the last entry, e.g. index 0 of 5 goes
					// to 4; direction 1 tells LoadICD to rotate backwards.
					if (SelectedICDIndex > 0) {
						SelectedICDIndex--;
					} else SelectedICDIndex = ICDList.size() -1;
	
					LoadICD(1);
				}
			});
	
			final View next_button = root.findViewById(R.id.btn_next_page);
			next_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stepping forward from the last entry wraps to 0, e.g. index 4 of 5 goes to
					// 0; direction 2 rotates forwards.
					if (SelectedICDIndex < ICDList.size() -1) {
						SelectedICDIndex++;
					} else SelectedICDIndex = 0;
	
					LoadICD(2);				
				}
			});
		}		
		return root;
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public ICDViewerFragment() {
		
	}

	
	/**
	 * Replaces the current selection and reloads from ICDPass.ICDList; SelectedIndex must be a
	 * valid index into that list.
	 */
	public void SetArguments(int icdKey, int SelectedIndex, int detailMode, String Title, int type, String condition, String sort) {
		SelectedICDKey = icdKey;
		SelectedICDIndex = SelectedIndex;
		ICDKey = icdKey;	
		DetailMode = detailMode;
		title = Title;
		Type = type;
		Condition = condition;
		Sort = sort;
		
		LoadForm();

	}

	public void RefreshList() {
	}

	/**
	 * Passes the current Condition and Sort back in, so LoadDetails leaves them unchanged and only
	 * refreshes the list and the view.
	 */
	private void LoadForm() {
		LoadDetails(false, Condition, Sort, false, "", DBManager.SourceType.Detail);
	}

	private void LoadDetails(boolean ListMode, String _Condition, String _Sort, boolean IsSearchSuggest, String caption, DBManager.SourceType source) {
		viewType = source;

		Condition = _Condition;
		Sort =  _Sort;
	
		// Takes the shared list as it is now; later reassignments of ICDPass.ICDList do not reach
		// this fragment until LoadDetails runs again.
		ICDList = ICDPass.ICDList;
		
		LoadICD(0);
	}
	
	/**
	 * direction 0 fills all three views for a fresh selection, 1 and 2 follow a step back or
	 * forward, and -1 only rebuilds the visible page; every value but -1 also writes a history
	 * entry and redraws the star.
	 */
	private void LoadICD(int direction) {
		ICD icd = ICDList.get(SelectedICDIndex);
		SelectedICDKey = icd.ICDKey;
		mStarred.setVisibility(View.VISIBLE);
	    
		// On Honeycomb tablets the code and description share the title line and the action bar is
		// left alone.
		if (UIUtils.isHoneycombTablet(getActivity())) {
			session_title.setText(icd.ICDCode + "-" + icd.ICDDescription);
			session_subtitle.setText("");
		} else {
			session_title.setText(icd.ICDCode);
			session_subtitle.setText(icd.ICDDescription);
	
			ActivityHelper activityHelper = 
			       ((BaseActivity) getActivity()).getActivityHelper();
			// Here categories 8, 9 and 10 set the title; other values leave it as it was.
			switch (icd.category) {
			case 8:
				activityHelper.setActionBarTitle("HCPCS");
				break;
			case 9:
				activityHelper.setActionBarTitle("ICD 9");
				break;
			case 10:
				activityHelper.setActionBarTitle("ICD 10");
				break;

			default:
				break;
			}
	
			if (icd.DetailMode ==3) {
				activityHelper.setActionBarColor(0xFFCC0033);
			} else {
				activityHelper.setActionBarColor(0xFFA4C639);
			}
		}
	
		// One-based label, e.g. index 0 of 12 shows "1 of 12".
		lblPages.setText((SelectedICDIndex+1) + " of " + ICDList.size());

		int previous_codeid;
		int next_codeid;

		// neighbours wrap around at both ends of the list
		if (ICDList.size()==1) {
			// With one record both neighbours are that record, so all three views end up showing
			// it.
			previous_codeid = 0;
			next_codeid = 0;
		} else {

		// Example with 5 records: index 0 gives previous 4 and next 1; index 4 gives previous 3
		// and next 0.
		if (SelectedICDIndex==0) {
			previous_codeid = ICDList.size()-1;
		} else { previous_codeid = SelectedICDIndex-1; }
		if (SelectedICDIndex==ICDList.size()-1) {
			next_codeid = 0;
		} else { next_codeid = SelectedICDIndex+1; }
		
		}		

		// three web views rotate: the visible one, and the previous and next codes preloaded
		switch (direction) {
		// Rotation rule, in the cycle 1 to 2 to 3 to 1: the view after the visible one holds the
		// next record and the view before it holds the previous one. Case 0 renders the visible
		// view directly, and its fixed targets (3 before, 2 after) match the rule when mWebView1
		// is the visible view.
		case 0:
			mWebView.loadData(ICDUtil.GetICDDescription(false, icd, getActivity()), "text/html", "utf-8");
			mWebView.reload();

			LoadWebData(mWebView3, ICDList.get(previous_codeid));
			LoadWebData(mWebView2, ICDList.get(next_codeid));
			break;
		// Only the visible page is rebuilt, so the neighbour views keep their earlier HTML.
		case -1:
			mWebView.loadData(ICDUtil.GetICDDescription(false, icd, getActivity()), "text/html", "utf-8");
			mWebView.reload();
			
			break;
		case 1:
			// Stepping back shows the view that already holds the previous record without
			// reloading it, then refills the other two; e.g. from mWebView1, mWebView3 becomes
			// visible, mWebView2 gets the new previous and mWebView1 the new next.
			if (mWebView == mWebView1) {

    			mWebView3.setVisibility(View.VISIBLE);
    			mWebView1.setVisibility(View.INVISIBLE);
    			mWebView2.setVisibility(View.INVISIBLE);
        		mWebView = mWebView3;

			LoadWebData(mWebView2, ICDList.get(previous_codeid));
			LoadWebData(mWebView1, ICDList.get(next_codeid));
			} else if (mWebView == mWebView2) {

    			mWebView1.setVisibility(View.VISIBLE);
    			mWebView3.setVisibility(View.INVISIBLE);
    			mWebView2.setVisibility(View.INVISIBLE);
        		mWebView = mWebView1;
        		
			LoadWebData(mWebView3, ICDList.get(previous_codeid));
			LoadWebData(mWebView2, ICDList.get(next_codeid));
			} else if (mWebView == mWebView3) {
    			mWebView2.setVisibility(View.VISIBLE);
    			mWebView3.setVisibility(View.INVISIBLE);
    			mWebView1.setVisibility(View.INVISIBLE);
    			mWebView = mWebView2;
    			
			LoadWebData(mWebView1, ICDList.get(previous_codeid));
			LoadWebData(mWebView3, ICDList.get(next_codeid));
			}
			
			break;
		case 2:
			// Stepping forward shows the view holding the next record; e.g. from mWebView1,
			// mWebView2 becomes visible, mWebView1 gets the new previous and mWebView3 the new
			// next.
			if (mWebView == mWebView1) {
    			mWebView2.setVisibility(View.VISIBLE);
    			mWebView1.setVisibility(View.INVISIBLE);
    			mWebView3.setVisibility(View.INVISIBLE);
    			mWebView = mWebView2;
			LoadWebData(mWebView1, ICDList.get(previous_codeid));
			LoadWebData(mWebView3, ICDList.get(next_codeid));
			} else if (mWebView == mWebView2) {
    			mWebView3.setVisibility(View.VISIBLE);
    			mWebView1.setVisibility(View.INVISIBLE);
    			mWebView2.setVisibility(View.INVISIBLE);
        		mWebView = mWebView3;
			LoadWebData(mWebView2, ICDList.get(previous_codeid));
			LoadWebData(mWebView1, ICDList.get(next_codeid));
			} else if (mWebView == mWebView3) {
    			mWebView1.setVisibility(View.VISIBLE);
    			mWebView3.setVisibility(View.INVISIBLE);
    			mWebView2.setVisibility(View.INVISIBLE);
    			mWebView = mWebView1;
			LoadWebData(mWebView3, ICDList.get(previous_codeid));
			LoadWebData(mWebView2, ICDList.get(next_codeid));
			}

			break;
		default:
			break;
		}

		// Skipped for -1, so re-rendering after a notes edit records no history entry.
		if (direction != -1) {
			DBUpdate.Update(getActivity(), icd, DBUpdate.MSGType.UpdateHistory);
			RefreshFavorites();
		}
	}

	/**
	 * Each call starts a new task; doInBackground does not read the "0" parameter.
	 */
	private void LoadWebData(WebView resultView, ICD result) {

		LoadWebDataTask task = new LoadWebDataTask(resultView, result);
		task.execute("0");   
	}

	/**
	 * Pairs a target view with the record whose HTML it should show.
	 */
	private class LoadWebDataTask extends AsyncTask<String, Void, String> {
	     private final WebView resultView;
	     private ICD icd;
	     
	     public LoadWebDataTask(WebView resultView, ICD result) {
	         this.resultView = resultView;
	   	     icd = result;
	     }
	     
	     @Override
	     protected String doInBackground(String... params) {
	    	 // Only the HTML is built here; the WebView is used in onPostExecute, on the UI thread.
	    	 return ICDUtil.GetICDDescription(false, icd, getActivity());
	     }
	     
	     @Override
	     protected void onPostExecute(String content) {
		    	 resultView.loadData(content, "text/html", "utf-8");
		    	 resultView.reload();
	     }
	 }    	
	
	/**
	 * Passes the key to DBManager.SetRecent on a background thread and returns its first
	 * parameter, so execute needs at least one argument; nothing happens on completion.
	 */
	private class RecentRecordTask extends AsyncTask<String, Void, String> {
	     private final int ICDKey;
	     private ICD icd;
	     
	     public RecentRecordTask(ICD result, int key) {
	    	 icd = result;
	    	 ICDKey = key;
	     }
	     
	     @Override
	     protected String doInBackground(String... params) {
		    DBManager.SetRecent(getActivity(), ICDKey);

	         return params[0];
	     }
	     
	     @Override
	     protected void onPostExecute(String content) {
	     }
	 }    	
	
	
	/**
	 * Any Favorite other than 1 shows the star unchecked; IsLoading is raised around setChecked so
	 * onCheckedChanged ignores the change, and the navigation panel is made visible.
	 */
	private void RefreshFavorites() {
		IsLoading = true;
		ICD icd = ICDList.get(SelectedICDIndex);
		if (icd.Favorite == 1) { 
			   mStarred.setChecked(true);
			} else {
				mStarred.setChecked(false);
			}    		

		pnlNavigation.setVisibility(View.VISIBLE);	

		IsLoading = false;  
	}
	
	/**
	 * Converts newlines back to <br>, stores the notes on the current record, saves them with
	 * DBUpdate and rebuilds only the visible page through LoadICD(-1).
	 */
	private class OnReadyListener implements NotesDialog.ReadyListener{
		@Override
		public void ready(String notes) {
			notes = notes.replace("\n", "<br>");
    		ICD icd = ICDList.get(SelectedICDIndex);
    		icd.Notes = notes;
    		
			DBUpdate.Update(getActivity(), icd, DBUpdate.MSGType.UpdateNotes);
    		LoadICD(-1);
		}
		}    	

/**
 * Reads the stream in 1024-byte chunks until read returns -1, then closes both streams; on
 * IOException the bytes read so far are returned, and toString decodes them with the platform
 * default charset.
 */
private String readTextFile(InputStream inputStream) {
  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
  byte buf[] = new byte[1024];
  int len;
  try {
      while ((len = inputStream.read(buf)) != -1) {
          outputStream.write(buf, 0, len);
      }
      outputStream.close();
      inputStream.close();
  } catch (IOException e) {

  }
  return outputStream.toString();
}
	 	
}
