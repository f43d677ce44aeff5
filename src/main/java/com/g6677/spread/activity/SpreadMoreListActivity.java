/*
 * Shows a "more apps" list fetched from the server, with subclasses supplying backgrounds and text
 * and button styles through the abstract methods. onCreate builds the views and sends the list
 * request. The reply is filtered of installed apps, grouped by weight with each group shuffled,
 * appended to applist and rendered by MoreAdapter. Tapping a row sends an "adsClick" report and
 * opens the app's market page when that request ends or after three seconds, whichever comes
 * first; startedOpenUrl lets only the first of these act.
 */
package com.g6677.spread.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.g6677.game.spread.R;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpreadMoreListActivity extends Activity  {

	//view
	protected ViewGroup root = null;
	protected ViewGroup topbar = null;
	protected Button closeButton = null;
	protected TextView titleTextView = null;
	protected ListView contentListView = null;
	
	protected MoreAdapter adapter = null;
	
	protected List<JSONObject> applist = null;

	
	/**
	 * Reset on each tap and set by openUrl, so the report callback and the timer open the page at
	 * most once between taps.
	 */
	private boolean startedOpenUrl = false;
	
	/**
	 * Created along with the activity, so timer messages run openUrl on the thread that built it
	 * rather than on the timer thread.
	 */
	private Handler h = new Handler(){
		public void handleMessage(Message msg) {
			openUrl((JSONObject)msg.obj);
		};
	};
	
	private void openUrl(JSONObject app){
		if(startedOpenUrl){
			return;
		}
		
		SpreadUtil.dismissLoadingIndicatorFromView(this);
		
		try {
			String url = app.getString("appAddress");
			if(!url.startsWith("market://details?id=")){
				url = "market://details?id=" + app.getString("appID");
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		
		// Set even when the intent or JSON lookup failed, so the other pending callback for the
		// same tap does not try again.
		startedOpenUrl = true;
	}
	
	public abstract Drawable getMainBG();
	
	public abstract Drawable getTopbarBG();
	
	public abstract Drawable getCloseButtonImage();
	
	public abstract void setCloseButtonStyle(Button button);
	
	public abstract void setAppNameStyle(TextView tv);
	
	public abstract void setFreeButtonStyle(Button btn);
	
	/**
	 * The loading indicator shown here is dismissed in every callback path.
	 */
	private void requestMore(){
		SpreadUtil.showLoadingIndicatorInView(this, LanguageUtil.getStringByKey("loading"), LanguageUtil.getStringByKey("wait"));
		
		String url = NetService.getMoreRequestUrl(this);
		
		NetService netService = new NetService();
		
		netService.setDelegate(new NetServiceDelegate() {
			
			@Override
			public void didReceiveResponse(String response, NetService netService) {
				try {
					JSONObject obj = new JSONObject(response);
					
					// Status 1 means the list can be read; any other status or a parse error shows
					// the connection-error toast.
					if(obj.getInt("status") == 1){
						JSONArray appList =  obj.getJSONArray("appList");
						
						resortAndPickApp(appList);
						
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(SpreadMoreListActivity.this, LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SpreadMoreListActivity.this, LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
				}
				
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
			}
			
			@Override
			public void didFailToReceiveResponse(String response, NetService netService) {
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
				Toast.makeText(SpreadMoreListActivity.this, LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void didCancelUrlConnectiong(NetService netService) {
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
			}
		});
		
		netService.sendHttpRequest(url, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}
	
	/**
	 * Keeps the server's order of weight runs and shuffles only within each run: weights 9,9,5,5,5
	 * give the two 9s in random order, then the three 5s in random order. Only adjacent equal
	 * weights form a run, and installed apps are skipped without breaking it. Items are appended,
	 * so applist grows with each reply.
	 */
	private void resortAndPickApp(JSONArray all){
		
		if(applist == null){
			applist = new ArrayList<JSONObject>(100);
		}
		
		List<JSONObject> tmp = new ArrayList<JSONObject>(10);
		
		// -1 means no item has been kept yet, so the first app always starts a run.
		int lastWeight = -1;
		try{
			for(int i =0; i< all.length(); i++){
				JSONObject o = all.getJSONObject(i);
				if(SpreadUtil.checkApkExist(this, o.getString("appID"))){
					continue;
				}
		
				if(lastWeight == -1 || lastWeight == o.getInt("appWeight")){
					tmp.add(o);
				}else{
					applist.addAll(shuffle(tmp));
					tmp.clear();
					tmp.add(o);
				}
		
				lastWeight = o.getInt("appWeight");
			}
			
			applist.addAll(shuffle(tmp));
			tmp.clear();
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Shuffles in place and returns the same list; addAll copies the elements, so clearing tmp
	 * afterwards leaves applist intact.
	 */
	private List<JSONObject> shuffle(List<JSONObject> l){
		Collections.shuffle(l);
		
		return l;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.spread_more_list_acitivity);
		
		setupViews();
		
		requestMore();
	}

	private void setupViews(){
		root = (ViewGroup)this.findViewById(R.id.main_bg);
		topbar = (ViewGroup)this.findViewById(R.id.topbar);
		closeButton = (Button)this.findViewById(R.id.close_button);
		titleTextView = (TextView)this.findViewById(R.id.title_textview);
		contentListView = (ListView)this.findViewById(R.id.content_listview);
		
		root.setBackgroundDrawable(getMainBG());
		topbar.setBackgroundDrawable(getTopbarBG());
		closeButton.setBackgroundDrawable(getCloseButtonImage());
		closeButton.setText(LanguageUtil.getStringByKey("back"));
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Drawable r = closeButton.getBackground();
				
				// Darkens the background on press and clears it on release; returning false lets
				// the click listener still receive the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					r.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					r.setColorFilter(0x0, PorterDuff.Mode.SRC_ATOP);
				}
				closeButton.setBackgroundDrawable(r);				
				
				return false;
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpreadMoreListActivity.this.finish();
				
			}
		});
		setCloseButtonStyle(closeButton);
		
		titleTextView.setText(LanguageUtil.getStringByKey("more_app"));
		
		adapter = new MoreAdapter();
		contentListView.setAdapter(adapter);
		
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Captured as final for the timer task and the report delegate.
				final JSONObject app = applist.get(pos);		
				
				startedOpenUrl = false;
				
				final Timer timer = new Timer();
			
				TimerTask timerTask = new TimerTask() {
			        @Override
			        public void run() {
			        	Message msg = new Message();
			        	msg.obj = app;
			            // Runs on the timer thread, so the app is handed to h instead of opening
			            // it here.
			            h.sendMessage(msg);
			        }
				};
				
				NetService netService = new NetService();
				netService.setDelegate(new NetServiceDelegate() {
					
					@Override
					public void didReceiveResponse(String response, NetService netService) {
						// Each report callback cancels the fallback timer before opening the page.
						if(timer != null){
							timer.cancel();
						}
						
						openUrl(app);
					}
					
					@Override
					public void didFailToReceiveResponse(String response, NetService netService) {
						if(timer != null){
							timer.cancel();
						}
						
						openUrl(app);
					}
					
					@Override
					public void didCancelUrlConnectiong(NetService netService) {
						if(timer != null){
							timer.cancel();
						}
						
						openUrl(app);
					}
				});
							
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("alertType", "4");
				map.put("action", "adsClick");
				try {
					map.put("clickAppId", app.getString("appID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String url = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(SpreadMoreListActivity.this), map);
				netService.sendHttpRequest(url, Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);	
				
				// The 3000 ms fallback opens the page even if the report request never answers.
				timer.schedule(timerTask, 3000);
			
				SpreadUtil.showLoadingIndicatorInView(SpreadMoreListActivity.this, LanguageUtil.getStringByKey("loading"), LanguageUtil.getStringByKey("wait"));
			}
		});
	}
	
	
	private class MoreAdapter extends BaseAdapter{
		
		Drawable cellBGImage = null; 
		Drawable cellBGImage2 = null; 
		Drawable freeButtonImage = null; 
		
		public MoreAdapter(){
			cellBGImage = SpreadMoreListActivity.this.getResources().getDrawable(R.drawable.tw1_bg);
			cellBGImage2 = SpreadMoreListActivity.this.getResources().getDrawable(R.drawable.tw2_bg);
			freeButtonImage = SpreadMoreListActivity.this.getResources().getDrawable(R.drawable.free_btn);
		}


		@Override
		public int getCount() {
			// A null applist means no list reply has been read yet, so the list shows no rows.
			return (SpreadMoreListActivity.this.applist != null)?
					SpreadMoreListActivity.this.applist.size() : 0;
		}


		@Override
		public Object getItem(int pos) {
			return (SpreadMoreListActivity.this.applist != null)?
					SpreadMoreListActivity.this.applist.get(pos) : null;
		}


		@Override
		public long getItemId(int pos) {
			return pos;
		}


		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			
			if(v == null){
				LayoutInflater inflater = (LayoutInflater)
						SpreadMoreListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								   
				v = inflater.inflate(R.layout.spread_more_list_item, null);
			}
			
			JSONObject app = SpreadMoreListActivity.this.applist.get(pos);			
		
			try{
			
				((ViewGroup)v.findViewById(R.id.cell)).setBackgroundDrawable((pos % 2) == 0?cellBGImage : cellBGImage2);
				
				WebImageView imageView = ((WebImageView)v.findViewById(R.id.icon));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Rows are reused, so the image view is reset before the new icon URL is set and
				// loaded.
				imageView.reset();
				imageView.setImageUrl(app.getString("moreIconUrl"));
				imageView.loadImage();
				
				TextView tv = ((TextView)v.findViewById(R.id.app_name));
				tv.setText(app.getString("appName"));
				SpreadMoreListActivity.this.setAppNameStyle(tv);
				
				Button btn = (Button)v.findViewById(R.id.free_button);
				btn.setBackgroundDrawable(freeButtonImage);
				btn.setText(LanguageUtil.getStringByKey("free"));
				SpreadMoreListActivity.this.setFreeButtonStyle(btn);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return v;
		}
		
	}

	
}
