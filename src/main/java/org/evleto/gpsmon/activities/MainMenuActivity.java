/*
 * Hosts the app's main screen as a set of icon-only tabs, each running one activity, and starts
 * the background monitoring service. The TabHost is stored in Globals.tabHost so that the tab
 * activities can reach it, for example to hide or show the tab bar. Tab specs get their icon and
 * content intent first, are then added to the host in one fixed order, and only after that are the
 * tab views given their gradient background.
 */
package org.evleto.gpsmon.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.Globals;
import org.evleto.gpsmon.services.GPSMonService;

public class MainMenuActivity extends TabActivity 
{
	/** Fields */
	/* Tab specs of the activities */
	TabHost.TabSpec statusActivityTabSpec,
			notifyActivityTabSpec, 
			queryActivityTabSpec,
			replyActivityTabSpec, 
			locationActivityTabSpec,
			leaveActivityTabSpec;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
        /* Hide title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // requestWindowFeature must run before this call, because Android refuses window features
        // once the content view is set.
        setContentView(R.layout.main);
        
        /* Initialize tab host */
        Globals.tabHost =  getTabHost();
        
       	// Removes the dividers and the strip under the tabs so that only the icons and their
       	// backgrounds show.
       	Globals.tabHost.getTabWidget().setDividerDrawable(null);
       	Globals.tabHost.getTabWidget().setStripEnabled(false);

       	/* Setup activity tabs */
        statusActivityTabSpec = Globals.tabHost.newTabSpec("System status");
        registerNewTabSpecToTabHost(statusActivityTabSpec,  new Intent(this, StatusActivity.class), R.drawable.icon_status_tab);
        
        notifyActivityTabSpec = Globals.tabHost.newTabSpec("Notify friend");
        registerNewTabSpecToTabHost(notifyActivityTabSpec, new Intent(this, NotifyFriendScreenActivity.class), R.drawable.icon_notify_tab);
        
        queryActivityTabSpec = Globals.tabHost.newTabSpec("Query log");
        registerNewTabSpecToTabHost(queryActivityTabSpec, new Intent(this, LogActivity.class), R.drawable.icon_query_tab);
        
        replyActivityTabSpec = Globals.tabHost.newTabSpec("Reply settings");
        registerNewTabSpecToTabHost(replyActivityTabSpec, new Intent(this, ReplySettingsScreenActivity.class), R.drawable.icon_reply_tab);
        
        locationActivityTabSpec = Globals.tabHost.newTabSpec("Location");
        registerNewTabSpecToTabHost(locationActivityTabSpec, new Intent(this, LocationScreenActivity.class), R.drawable.icon_location_tab);
        
        /* Add activity tabs to TabHost */
        addTabSpecsToTabHost();
        
        /* Set tabs background */
        setGradientBackground();
        
        /* Start service */
        Intent service = new Intent(this, GPSMonService.class);
        // Started on every creation of this activity; if the service is already running, Android
        // delivers the start request to it again rather than creating a second instance.
        startService(service);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    /** Sets tab host background */
    private void setGradientBackground()
    {
        // Only tabs already added have views here, which is why this runs after
        // addTabSpecsToTabHost; each tab view is cast to RelativeLayout before its background is
        // set.
        TabWidget tabWidget = Globals.tabHost.getTabWidget();
        
        for (int i = 0; i < tabWidget.getChildCount(); i++) 
        {
        	RelativeLayout tabLayout = (RelativeLayout) tabWidget.getChildAt(i);
        	
        	tabLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_tab_gradient));
        }
    }
    
    /** Attach icons to tab specs */
    private void registerNewTabSpecToTabHost(TabHost.TabSpec tabSpec, Intent intent, int resIconID)
    {
    	// The empty label makes each tab show only its icon.
    	tabSpec.setIndicator("", getResources().getDrawable(resIconID));
    	tabSpec.setContent(intent);
    }
    
    private void addTabSpecsToTabHost()
    {
    	// The order of the addTab calls fixes the tab order on screen, and the first tab added,
    	// system status, is the one shown at start.
    	Globals.tabHost.addTab(statusActivityTabSpec);
        Globals.tabHost.addTab(notifyActivityTabSpec);
        Globals.tabHost.addTab(queryActivityTabSpec);
        Globals.tabHost.addTab(replyActivityTabSpec);
        Globals.tabHost.addTab(locationActivityTabSpec);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
}
