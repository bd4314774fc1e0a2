/*
 * Base Application holding process-wide services: a lazily built ImageCache, Provider objects
 * keyed by class simple name, weakly held low-memory listeners, paths under external storage, and
 * a device fingerprint. The provider map sits behind a SoftReference, so the GC or onLowMemory can
 * drop it. lookupProvider then calls onCreateProviders with the subclass's DatabaseHelper, and an
 * override that calls registerProvider rebuilds the map. On low memory, each live listener is
 * notified, collected ones are pruned, and the providers are cleared.
 */
package com.torvonor.campusshopping.persists;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torvonor.campusshopping.track.ImageCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseApplication extends Application {


	private SoftReference<Map<String,Provider<?>>> providersMap=null;
	private ImageCache _imageCache;
	
    public interface OnLowMemoryListener{
    	/**
    	 * <b>please override this method, free the memory or<br>
    	 * release reclaimable resources(Example:image). <br>
    	 * Note:But not being necessarily free all your application resources.</b>
    	 */
    	void onLowMemoryReceived();
    }
    
    /**
     * Listeners are held weakly, so registering one does not keep it alive; entries whose referent
     * was collected are removed by the sweeps in unregister and onLowMemory.
     */
    private ArrayList< WeakReference<OnLowMemoryListener> > _lowMemoryListeners=new ArrayList< WeakReference<OnLowMemoryListener> >();
    public void registerOnLowMemoryListener(OnLowMemoryListener listener){
    	if(listener!=null){
    		_lowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
    	}
    }
    public ImageCache getImageCache(){
    	if(_imageCache==null){
    		_imageCache=new ImageCache(this);
    	}
    	return _imageCache;
    }
    
    public void unregisterOnLowMemoryListener(OnLowMemoryListener listener){
    	if(listener!=null){
    		// The index moves on only when nothing was removed, because a removal shifts the next
    		// entry into slot i; this drops every duplicate registration of the listener and every
    		// cleared reference.
    		for(int i=0;i<_lowMemoryListeners.size();){
    			OnLowMemoryListener l= _lowMemoryListeners.get(i).get();
    			if(l==null || l==listener){
    				_lowMemoryListeners.remove(i);
    			}else{
    				i++;
    			}
    		}
    	}
    }
    
    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    	System.out.println("Low Memory Received. Call all LowMemoryListener to release memory.");
    	// Same in-place sweep as unregister: collected entries are removed, and each live listener
    	// is called once per registration.
    	for(int i=0;i<_lowMemoryListeners.size();){
			OnLowMemoryListener l= _lowMemoryListeners.get(i).get();
			if(l==null){
				_lowMemoryListeners.remove(i);
			}else{
				l.onLowMemoryReceived();
				i++;
			}
		}
    	// Clearing both the map and the SoftReference leaves a reference with a null referent,
    	// which sends the next lookupProvider back through onCreateProviders.
    	if(providersMap!=null){
    		if(providersMap.get()!=null){
    			providersMap.get().clear();
    		}
    		providersMap.clear();
    		
    	}
    	
    }
    public abstract DatabaseHelper getDatabaseHelper();
    
    public void onCreateProviders(DatabaseHelper dbHelper){
    	
    }
	public Provider<?> lookupProvider(Class<?> clzz){
		// providersMap is null only before the first registration; if onCreateProviders registers
		// nothing, the lookup returns null.
		if(providersMap==null){
			this.onCreateProviders(getDatabaseHelper());
		}
		if(providersMap==null)return null;
		Map<String,Provider<?>> providers= providersMap.get();
		// A non-null reference with a null referent means the map was reclaimed or cleared on low
		// memory, so the providers are rebuilt before the lookup.
		if(providers==null){
			this.onCreateProviders(getDatabaseHelper());
			providers=providersMap.get();
		}
		
		// Keys are simple names, so classes with the same simple name in different packages share
		// one entry; a provider registered for a.User.class is returned for b.User.class.
		return providers.get(clzz.getSimpleName());
	}
	
	public void registerProvider(Class<?> clzz,Provider<?> provider){
		registerProvider(clzz.getSimpleName(),provider);
	}
	
	public void registerProvider(String name,Provider<?> provider){
		// A new map is made on first use and also after the old one was reclaimed, so
		// registrations made before a reclaim are gone until they are registered again.
		if(providersMap==null || providersMap.get()==null){
			Map<String,Provider<?>> providers=new HashMap<String, Provider<?>>();
			providersMap=new SoftReference<Map<String,Provider<?>>>(providers);
		}
		Map<String,Provider<?>> providers=providersMap.get();
		if(providers!=null){
			providers.put(name,provider);
		}
		
	}
	
	public String getExternalStorePathExternalName(){
		// The process name plus a slash, used as the folder under the external storage root.
		return this.getApplicationInfo().processName+"/";
	}
    public String getExteranlStorePath(){
    	// The result is the external storage root joined with the process name; the result of
    	// mkdirs is ignored, so an existing directory is fine.
    	File externalRootPath=Environment.getExternalStorageDirectory();
    	File externalPath=new File(externalRootPath,this.getExternalStorePathExternalName());
    	externalPath.mkdirs();
    	return externalPath.getAbsolutePath();
    }
    public String getExteranlStorePath(String subpath){
    	// The subpath is created under the per-process external folder, which the call to
    	// getExteranlStorePath creates first.
    	File externalRootPath=new File(this.getExteranlStorePath());
    	File externalPath=new File(externalRootPath,subpath);
    	externalPath.mkdirs();
    	return externalPath.getAbsolutePath();
    }
    
    /**
     * Joins ANDROID_ID, szImei and the Wi-Fi MAC as "a-b-c" and passes that to Md5Util.md5. A
     * service lookup that throws leaves its part at its initial value, so a failed MAC lookup puts
     * the text "null" in the input.
     */
    public String getHashedDeviceId() {
		String szImei = "";
		String szMac = null;
		String szAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyMgr.getDeviceId();
		} catch (Throwable e) {
		}
		try {
			WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

			szMac = wm.getConnectionInfo().getMacAddress();
		} catch (Throwable e) {
		}
		 //Md5加密
		return Md5Util.md5(szAndroidID + "-" + szImei + "-" + szMac);
	}
    
}
