/*
 * Wraps the native tunnel library (OsnCApiWrapper) so callers get OsnStatus values instead of raw
 * integer codes. The constructor picks a private app directory, copies the bundled "install" asset
 * tree into it when no "configuration" entry exists there, and then starts the native core with
 * that directory as its log path. The static initialised flag is shared by every instance and
 * records whether startup succeeded. shutdown, close and pause clear it, and resume clears it and
 * then runs startup again.
 */
package com.bralelor.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.Jalvotro.smartphone.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OsnTunnelApi {
	private static final String TAG = "OsnTunnelApi";
	/**
	 * Static, so a second instance sees the core already started and InitApiCore skips startup.
	 */
	private static boolean initialised = false;
	private  File HomeDirectory;
	public boolean isInitialized(){
		return initialised;
	}
	public OsnStatus close(){
		return closeSession();
	}
	
	private OsnStatus closeSession() {
        return shutdown();
	}

	public OsnStatus shutdown() {
		Log.d(TAG, " shutdown :=> ");
		int ret = OsnCApiWrapper.shutdown();
		// Cleared whatever the native result is, so a failed shutdown still lets the next
		// InitApiCore call startup.
		initialised = false;
		
		Log.d(TAG, "shutdown :<= Result = "+OsnStatus.fromInteger(ret).name());
        return  OsnStatus.fromInteger(ret);
	}
	
	public OsnStatus createTunnel(String uuid, int servicePort, int localPort,
	OsnTunnelInfo ti) {
        Log.d(TAG, "createTunnel :=> ");
		int ret = OsnCApiWrapper.createTunnel(uuid, servicePort, localPort, ti);
		Log.d(TAG, "createTunnel :<= Result = "+OsnStatus.fromInteger(ret).name());
        return  OsnStatus.fromInteger(ret);
	}
	
	public OsnStatus  startup(String log_dir) {
        return OsnStatus.fromInteger(OsnCApiWrapper.startup(log_dir));
	}
	
	public String getAPIVersion() {
        return OsnCApiWrapper.getAPIVersion();
	}
	
    public  OsnStatus destroyTunnel(OsnTunnelInfo tunnelInfo) {        
        return OsnStatus.fromInteger(OsnCApiWrapper.destroyTunnel(tunnelInfo));
    }
    
    /**
     * Logs every path under the tree depth-first, recursing into subdirectories, and returns true
     * only when the starting path exists.
     */
    public static boolean listDirectory(File path_toD) {
		Log.d(TAG, "List of path = "+path_toD);
		boolean isRead = false;
		if(path_toD.exists() ){
			File[] files = path_toD.listFiles();
			Log.d(TAG, "Files count = "+files.length);
			//now get all the files from a directory
			for (File inFile : files) {
				Log.d(TAG, inFile.getAbsolutePath());
				if((inFile.isDirectory())){
					listDirectory(inFile);
				}
			}
			isRead = true;
		}else{
			Log.d(TAG, "Not files found in path "+path_toD);
		}
		
			return isRead;	
	}
    
    /**
     * Deletes children depth-first before the directory itself; if any child fails to delete, the
     * directory stays non-empty and the final delete returns false.
     */
    public static boolean deleteDirectory(File path_toD){
    	if(path_toD.exists()){
    		File[] files = path_toD.listFiles();
    		for (int i=0; i<files.length; i++)
    		{
    			if(files[i].isDirectory())
    			{
    				deleteDirectory(files[i]);
    			}
    			else
    			{
    				files[i].delete();
    			}
    		}
    	}
 
    	return (path_toD.delete());
    }

    

	public OsnTunnelApi(Context ctx)
	{
		ctx.getCacheDir();
		// The app's private home directory, which is passed to startup as the native log
		// directory.
		File cacheFile  = ctx.getDir("", Context.MODE_PRIVATE);
		Log.d(TAG, "Try get current  dir: "+cacheFile.getAbsolutePath());
		HomeDirectory = cacheFile;
		Log.d(TAG, "App dir: "+HomeDirectory.getAbsolutePath());
		
		listDirectory(ctx.getFilesDir().getParentFile());
		listDirectory(ctx.getCacheDir());
    	
    	 File gg= null;
		try {
			gg = new File(HomeDirectory, "configuration");
		} catch (Exception e) {
			
		}
        // install the bundled configuration assets on first run
        if (gg==null || !gg.exists()) {     	    
            // Mirrors the asset tree with overwrite on, so for example asset
            // "install/configuration/a" lands at HomeDirectory/configuration/a.
            copyDirContentsToLocation(ctx.getAssets(), "install", HomeDirectory, true);
            Log.d(TAG, "list HomeDirectory  dir after copy from install: "+HomeDirectory.getAbsolutePath());
            listDirectory(HomeDirectory);
        }
        // Only the first instance in a process triggers startup; later ones reuse the running core
        // unless shutdown cleared the flag.
        if (!isInitialized()) {
            InitApiCore();
        }
	}

	/**
	 * AssetManager.list returns an empty array for a plain file, so a path with no children is
	 * copied as one file; otherwise each child is handled recursively under a matching
	 * subdirectory. An IOException becomes an unchecked IllegalArgumentException, which aborts the
	 * constructor.
	 */
	private void copyDirContentsToLocation(AssetManager assetManager, String fileToCopy, File dir, boolean overwrite){
        try {
            String[] files = assetManager.list(fileToCopy);
            //no files in dir so just a file to copy
            if(files.length == 0) {
                copyFromAssets(assetManager, fileToCopy, dir, overwrite);
            } else {
                for(String file : files) {
                    copyDirContentsToLocation(assetManager, fileToCopy + "/" + file, new File(dir + "/" + file), overwrite);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not get assets from directory " + fileToCopy, e);
        }
    }

    private  void copyFromAssets(AssetManager assetManager, String filePath, File dest, boolean overwrite){
        // The constructor always passes overwrite as true, so this early return does not apply to
        // it.
        if(dest.exists() && !overwrite) {
            return;
        }
        // Creates the nested directories that the recursive copy maps from asset subfolders.
        dest.getParentFile().mkdirs();
        Log.d(TAG,"Writing asset file: " + filePath + " to " + dest.getAbsolutePath());
        InputStream is = null;
        OutputStream os = null;
        try {
          	is = new BufferedInputStream(assetManager.open(filePath, AssetManager.ACCESS_STREAMING));
            os = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buffer = new byte[10240 ];
            int read;
            // read returns -1 only at end of stream, so the loop copies 10240-byte chunks until
            // then.
            while((read = is.read(buffer)) >= 0) {
                os.write(buffer, 0, read);
            }

            // Closing inside the try lets a failed flush surface as the IllegalArgumentException
            // below; the finally block covers paths where an exception skipped these lines.
            os.close();
            is.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not write file to " + dest, e);
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    /**
     * Null-safe close that swallows IOException, for cleanup in finally blocks.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

	public void pause() {
		// Goes through shutdown, so pausing also clears initialised; a failure is only logged.
		OsnStatus stat = closeSession();
        if (stat != OsnStatus.OSN_OK)
        {
            Log.d(getClass().getSimpleName(),"Failed to pause api");
        }
	}
	
	public OsnStatus InitApiCore()
    {
        // Any non-OK startup result is reported as OSN_ERROR; if the core is already initialised,
        // startup is not called and OSN_OK is returned.
        OsnStatus stat = OsnStatus.OSN_ERROR;
        if (initialised == false)
        {
            stat =startup(HomeDirectory.getAbsolutePath());
            if (stat ==  OsnStatus.OSN_OK )
            {
                Log.d(getClass().getSimpleName()," SUCCESS Init Native Core Api!");
                initialised = true;
            }
            else {            
            	Log.d(getClass().getSimpleName()," FAILED to Init Native Core Api!");
            	stat = OsnStatus.OSN_ERROR;
            }

        }
        else  {
            Log.d(getClass().getSimpleName()," REUSE  Init Native Core Api!");
        	stat = OsnStatus.OSN_OK;
        }
        return stat;
    }

	public void resume() {
		// Clearing the flag first forces InitApiCore to call startup again instead of reporting
		// reuse.
		initialised = false;
		OsnStatus stat = InitApiCore();
        if (initialised == true && stat ==  OsnStatus.OSN_OK)
        {
            Log.i(getClass().getSimpleName(),"resume api");
        }
        else
        {
            Log.e(getClass().getSimpleName(),"Failed to resume api");
        }
	}
}
