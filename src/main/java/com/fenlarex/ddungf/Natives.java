/*
 * Hosts the native game engine. It loads the GameLogic library, shows a GpTouchGLSurfaceView,
 * starts the accelerometer, registers a fixed table of sound effects and passes resume and destroy
 * events to native code. Most private static methods have no Java callers in this file; they take
 * plain values and reach the activity through the static context and myActivity fields, so they
 * work without an instance. They cover asset and private-file reads and writes, renderer text
 * labels, sound, vibration, sensor queries, purchases and ads. Purchases go through PartApiSKT,
 * which maps an index to a product id and starts the Dungeons activity.
 */
package com.fenlarex.ddungf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.fenlarex.ddungf.gptouch.GpTouchActivity;
import com.fenlarex.ddungf.gptouch.GpTouchGLSurfaceView;
import com.fenlarex.ddungf.gptouch.GpTouchRenderer;
import com.fenlarex.ddungf.gptouch.GpTouchSound;
import com.fenlarex.ddungf.sensor.GpTouchSensor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class Natives extends GpTouchActivity {

    private MediaPlayer mediaPlayer;
    private GLSurfaceView mGLView;
    private static int mWidth;
    private static int mHeight;

    /**
     * Starts false and becomes true at the end of onCreate and in onPause. onResume calls
     * nativeResume only while it is true and then clears it, so the first resume after creation
     * also resumes native code.
     */
    public static boolean bPaused = false;

    /**
     * Holds the lines from the most recent readTextFile call. Each call first resets it to null
     * and totalLineCnt to 0, so a failed or empty read leaves these two values.
     */
    static String[] getString = null;
    static int totalLineCnt = 0;

    /**
     * Static reference to the most recently created Natives instance. PartApiSKT and adApi cast it
     * back to Natives to reach instance methods.
     */
    static Context context;
    static Intent pay;
    static Intent ad;
    static String Pid;
    boolean bCallPayModule = false;

    public static GpTouchSensor gptouchSensor;
    
    static {
        // Runs when the class is initialised, so the library is loaded before any native method
        // declared below can be called.
        System.loadLibrary("GameLogic");
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        String packageName = getApplication().getPackageName();

        super.setPackgeName(packageName);

        mGLView = new GpTouchGLSurfaceView(this);
        setContentView(mGLView);
        
        // Later sensor queries use this static instance, so they work only after onCreate has run.
        gptouchSensor = new GpTouchSensor(this);
        gptouchSensor.InitializeGpTouchSensor(true, false, true, false);
        gptouchSensor.StartAccelerometerListener();
        
        //////////////// initialize to play sound
        GpTouchSound.initSounds(myActivity.getBaseContext(), 5 );
        // The ids registered here, 0 to 11, are the values that OnSoundPlay passes on to
        // playSFXSound.
        GpTouchSound.addSFXSound(0, R.raw.back );   //back
        GpTouchSound.addSFXSound(1, R.raw.coin );   //coin
        GpTouchSound.addSFXSound(2, R.raw.dash );   //dash
        GpTouchSound.addSFXSound(3, R.raw.jump );   //jump
        GpTouchSound.addSFXSound(4, R.raw.jumptwo );    //jumptwo
        GpTouchSound.addSFXSound(5, R.raw.select );    //select
        GpTouchSound.addSFXSound(6, R.raw.breaktwo );    //breaktwo
        GpTouchSound.addSFXSound(7, R.raw.collision );   //collision
        GpTouchSound.addSFXSound(8, R.raw.fall );   //fall
        GpTouchSound.addSFXSound(9, R.raw.puzzle );   //puzzle
        GpTouchSound.addSFXSound(10, R.raw.rotation );   //rotation
        GpTouchSound.addSFXSound(11, R.raw.check );
        
        // Marks the activity as paused so that the following onResume calls nativeResume.
        bPaused = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        System.out.println("<<//////// onPause ////////>>");
        bPaused = true;
        GpTouchSound.stopAllSound();
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("<<//////// onResume ////////>>");

        // Refreshed on every resume, before the old-version check and nativeResume run.
        Natives.initializeJNIGlobalRef();
        
        // Runs on every resume. nativeSetCheckTarget(1) is sent only when no matching package is
        // installed.
        CheckTargetThenExitApp("com.fenlarex.ddungfree");

        if( bPaused ) {
            bPaused = false;
            Natives.nativeResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        System.out.println("<<//////// onDestroy ////////>>");

        // Sound and native state are released before the static references are cleared. The
        // process is then killed, so no static field or native library state carries over into a
        // later launch.
        GpTouchSound.stopAllSound();
        GpTouchSound.releaseAll();
        Natives.nativeDestroy();
        
        myActivity = null;
        GpTouchRenderer.mRenderer = null;
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reads the whole asset into memory in chunks sized by available(), then hands the bytes to
     * nativeSetTexture. Returns 1 on success and 0 on any IOException, in which case no texture is
     * set.
     */
    private static int loadTextureFromImage(String _name) {

        int rtn = 0;
        
        InputStream is = null;
        ByteArrayOutputStream bo = null;
        
        try {
            is =  myActivity.getAssets().open(_name);
            
            byte[] buffer= new byte[is.available()];
                
            bo = new ByteArrayOutputStream();
            int readLen = 0;
            while (( readLen = is.read(buffer)) != -1) {
                bo.write(buffer, 0, readLen);
            }

            is.close();
            
            byte[] rtnBytes= bo.toByteArray();
            
            bo.close();
            
            Natives.nativeSetTexture(rtnBytes);
            rtn = 1;
        }
        catch(IOException e) {
        }
        finally {
            
            try {
                if( is != null ) is.close();
                if( bo != null ) bo.close();
            }
            catch(IOException e) {
            }
            
        }
        return rtn;
    }
    
    /**
     * This and the following label wrappers call GpTouchRenderer.mRenderer directly. They need the
     * renderer to exist, and onDestroy sets it to null.
     */
    private static void initGLTextLabel( String text, int fontSize, int r, int g, int b, int labelType )
    {    
        GpTouchRenderer.mRenderer.initLabelText( text, fontSize, r, g, b, labelType );
    }
    
    /**
     * Passes all nine strings and textCount to the renderer unchanged.
     */
    private static void initGLTextMultiLabel( String text1, String text2, String text3, String text4, String text5, 
                                              String text6, String text7, String text8, String text9, int textCount,
                                              int fontSize, int r, int g, int b, int labelType )
    {    
        GpTouchRenderer.mRenderer.initLabelMultiText( text1, text2, text3, text4, text5,
                                                      text6, text7, text8, text9, textCount,
                                                     fontSize, r, g, b, labelType );
    }
    
    private static void drawGLTextLabel( int x, int y, int labelIndex, int labelType )
    {    
        GpTouchRenderer.mRenderer.drawLabelText( x, y, labelIndex, labelType);
    }
    
    private static void deleteGLTextLabel( int labelType )
    {    
        GpTouchRenderer.mRenderer.deleteLabelText(labelType);
    }

    private static int getGLTextLabelWidth( int labelID, int labelType )
    {    
        return GpTouchRenderer.mRenderer.getLabelTextWidth( labelID, labelType );
    }
    
    /**
     * Uses the byte count reported by available() as the answer. A missing asset and an asset
     * reported as 0 bytes both return 0, so callers cannot tell them apart.
     */
    private static int isAssetExist( String _fileName )
    {
        int rtn = 0;//파일사이즈 0이 리턴되면 해당 어셋이 없는경우로 처리
        InputStream is = null;
        
        try {
            is =  myActivity.getAssets().open(_fileName);
            
            rtn = is.available();
            is.close();
        }
        catch(IOException e) {
            
            try {
                if( is != null ) is.close();
            }
            catch(IOException e1) {
            }
            
        }
        
        
        return rtn;
    }
    
    /**
     * Decodes the asset as euc-kr and stores each line in getString. For example, an asset with
     * the lines "a", "b" and "c" returns 3, with getString[0] equal to "a". An asset whose
     * available() is 0 returns 0 and leaves getString null.
     */
    private static int readTextFile(String _fileName)
    {
        getString = null;
        totalLineCnt = 0;
        
        try {
            
            InputStream instream = myActivity.getAssets().open(_fileName);

            //가변길이의 배열, String형을 추가할 것이다.
            Vector<String> vec=new Vector<String>();

            // if file the available for reading
            if (instream.available() > 0) {  
                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream, "euc-kr");
                BufferedReader buffreader = new BufferedReader(inputreader);

                //line 변수에 라인별로 데이터가 들어가고 EOF이면 null이 된다.
                while(true)
                {
                     String s = buffreader.readLine();
                     System.out.println("==== readTextFile: "+s+"  ====");
                     if (s == null) break;
                     //vec에 라인 스트링을 넣는다.
                     vec.addElement(s);
                 }

                inputreader.close();
                buffreader.close();

                //file String구하기
                totalLineCnt = vec.size();
                getString = new String[totalLineCnt];
                for(int i = 0;i < totalLineCnt;i++)
                {
                    getString[i] = vec.elementAt(i);
                }
                vec.removeAllElements();
            }

            instream.close();
         
        } catch (IOException e) {
            System.out.println("==== readTextFile: "+ _fileName +" read error ====");
        }

        return totalLineCnt;
    }
    
    /**
     * Returns null when no file has been read. Otherwise index must lie in 0 to totalLineCnt-1, or
     * the array access throws.
     */
    private static String getQuestionString( int index )
    {
        if( getString == null ) return null;
        
        return getString[index];
    }
    
    /**
     * Encodes the string as KSC5601 before passing it to native code. If the encoding throws, the
     * exception is dropped and nativeSetString is not called.
     */
    private static void getJavaString( String srcString )
    {
        //스트링 테이블 설정
        try {
            Natives.nativeSetString(srcString.getBytes("KSC5601"));
        } catch ( Exception e) {

        }
    }

    
    /**
     * Reports the length from available(), or 0 when the asset cannot be opened.
     */
    private static long getFileLengthFromAssete( String _fileName )
    {
        long lengthFile = 0;

        InputStream is = null;
        try {
            is =  myActivity.getAssets().open(_fileName);
            
            lengthFile = is.available();
            
            is.close();
            
            return lengthFile;
        }
        catch(IOException e) {
            lengthFile = 0;
        }
        finally {
            
            try {
                if( is != null ) is.close();
            }
            catch(IOException e) {
            }
            
        }
        
        return lengthFile;
        
    }
    
    /**
     * Same read loop as loadTextureFromImage, but it returns the bytes to the caller, or null on
     * an IOException.
     */
    private static byte[] readAssete( String _fileName )
    {
        InputStream is = null;
        ByteArrayOutputStream bo = null;
        byte[] rtnBytes = null;
        
        try {
            is =  myActivity.getAssets().open(_fileName);
            
            byte[] buffer= new byte[is.available()];

            bo = new ByteArrayOutputStream();

            int readLen = 0;
            while (( readLen = is.read(buffer)) != -1) {
                bo.write(buffer, 0, readLen);
            }

            is.close();
            
            rtnBytes= bo.toByteArray();
            
            bo.close();
        }
        catch(IOException e) {
            rtnBytes = null;
        }
        finally {
            
            try {
                if( is != null ) is.close();
                if( bo != null ) bo.close();
            }
            catch(IOException e) {
            }
            
        }
        
        return rtnBytes;
    }
    
    /**
     * Looks in the app's private files directory, not in assets. Returns the available byte count,
     * or 0 when the file does not exist.
     */
    private static int isFileExist( String _name ) {
        
        InputStream is = null;
        int rtn = 0;
        
        try {
            is = myActivity.openFileInput(_name);
            
            rtn = is.available();
            is.close();
        } catch (FileNotFoundException fe) {
            if( is != null ) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
        } catch (IOException e) {
        }
        
        return rtn;
    }
    
    /**
     * 파일 저장
     * @param _name 파일명
     * @param pData 파일 바이트 데이터
     */
    private static void saveFile( String _name, byte[] pData )
    {
        FileOutputStream bos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name. All exceptions are caught and
            // dropped, so the caller gets no signal that a write failed.
            bos = myActivity.openFileOutput(_name, Context.MODE_PRIVATE);

            bos.write(pData);

            bos.flush();
        } catch (Exception e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * 파일 읽기
     * @param _name 파일명
     * @return 파일 바이트 데이터, 실패 시 null
     */
    private static byte[] loadFile( String _name ) {
        
        // Reads with a fixed 1024-byte buffer until end of stream. Any exception, including a
        // missing file, returns null.
        InputStream is = null;
        byte[] rtnBytes = null;
        ByteArrayOutputStream bo = null;

        try {
            is = myActivity.openFileInput(_name);
            
            byte[] buffer= new byte[1024];
                
            bo = new ByteArrayOutputStream();
            int readLen = 0;
            while (( readLen = is.read(buffer)) != -1) {
                bo.write(buffer, 0, readLen);
            }

            is.close();
            
            rtnBytes= bo.toByteArray();
            
            bo.close();

        }
        catch (Exception e) {
            if( is != null ) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            if( bo != null ) {
                try {
                    bo.close();
                } catch (IOException e1) {
                }
            }
            rtnBytes = null;
        }
        
        return rtnBytes;
        
    }
    
    /**
     * This is the directory where saveFile and loadFile keep their files, because openFileOutput
     * and openFileInput use getFilesDir.
     */
    private static String getAbsolueFilePath()
    {
        return myActivity.getFilesDir().getAbsolutePath();
    }
    
    /**
     * A zero volume with looping stops the BGM track, not a sound effect. Otherwise the volume is
     * vol/10 in integer division, so vol 5 gives 0, vol 10 gives 1 and vol 25 gives 2.
     */
    private static void OnSoundPlay(int sndID, int vol, boolean isLoop)
    {
        if (vol == 0 && isLoop) {
            GpTouchSound.stopBGMSound();
        } else {
            GpTouchSound.setVolume(vol/10);
            GpTouchSound.playSFXSound( sndID, isLoop );
        }
    }
    
    /**
     * Works like OnSoundPlay, but looks up the track path in GpTouchSound.RES_SOUND by sndID, so
     * sndID must be a valid index into that array.
     */
    private static void OnSoundPlayBGM(int sndID, int vol, boolean isLoop)
    {
        if (vol == 0 && isLoop) {
            GpTouchSound.stopBGMSound();
        } else {
            GpTouchSound.setVolume(vol/10);
            GpTouchSound.playPathSound( GpTouchSound.RES_SOUND[sndID], isLoop );
        }
    }
    
    /**
     * Unlike the two methods above, a zero-volume looping request here does nothing and leaves any
     * current BGM playing.
     */
    private static void OnSoundPlayBGMforPath(String path, int vol, boolean isLoop)
    {
        if (vol != 0 || !isLoop) {
            GpTouchSound.setVolume(vol/10);
            GpTouchSound.playPathSound( path , isLoop );
        }
    }
    
    private static void OnStopSound()
    {
        GpTouchSound.stopAllSound();
    }
    
    private static void OnVibrate( int time ) {
        System.out.println("===== OnVibrate() time:" + time);
        GpTouchSound.Vibrator(time);
    }
    
    /**
     * Indexes 0 to 3 map to four product ids, and any other value keeps the "0000000000" default.
     * The id and the original index are then passed to the instance method through the static
     * context.
     */
    private static void PartApiSKT (int pid) 
    {
         String registed_Pid = "0000000000";
         
         if(pid == 0)
         { registed_Pid = "ddungf01"; }
         else if(pid == 1)
         { registed_Pid = "ddungf02"; }
         else if(pid == 2)
         { registed_Pid = "ddungf03"; }
         else if(pid == 3)
         { registed_Pid = "ddungf04"; }
         
         Log.i("#PAYMENT#", "STEP4");
         
       ((Natives)context).callSKTGpPartApi(registed_Pid, pid);
   }
    
    /**
     * Dungeons reads the "pid" extra in its onCreate and requests that product at once. This
     * method always returns false.
     */
    private boolean callSKTGpPartApi(String pid, int resultIndex) 
    {
        Log.i("#PAYMENT#", "STEP5");
    
        pay = new Intent(context, Dungeons.class);
        pay.putExtra("pid", pid);
        startActivity(pay);

        return false;
    }
    
    /**
     * Starts GpPopActivity through the static context; the aid value is not used.
     */
    private static void adApi (int aid) {
        Log.i("#Advertising#", "callAdvertising####");
        ((Natives)context).callAd();
    }
    
    private void callAd() {
        ad = new Intent(context, GpPopActivity.class);
        startActivity(ad);
    }
    
    /**
     * Scans every installed package, and GET_UNINSTALLED_PACKAGES also includes packages flagged
     * as uninstalled. A package matches when its name starts with the given name, so the name
     * followed by a further suffix also matches. On the first match it shows a non-cancelable
     * dialog and returns before nativeSetCheckTarget is called.
     */
    private static void CheckTargetThenExitApp(String name) {
        List<PackageInfo> appInfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < appInfo.size(); i++) {
            PackageInfo pi = appInfo.get(i);
            String strPackageName = pi.packageName;
            if (strPackageName.indexOf(name) == 0) {
                myActivity.strOldVersionPackageName = name;
                
                new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.oldversion_alert_msg))
                .setPositiveButton(context.getResources().getString(R.string.oldversion_alert_posi), new DialogInterface.OnClickListener() { 

                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the name from myActivity because the click arrives after this
                        // method has returned.
                        Uri packageUri = Uri.parse("package:" + myActivity.strOldVersionPackageName);
                        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.oldversion_alert_nego), new DialogInterface.OnClickListener() { 
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining to uninstall finishes the game activity.
                        myActivity.finish();
                    }
                })
                .setCancelable(false)
                .show();

                return;
            }
        }
        
        Natives.nativeSetCheckTarget(1);
    }
    
    /**
     * 지정한 경로의 미디어 파일을 재생한다.
     * 
     * @param path 미디어 파일 경로
     */
    public void startMediaPlayer(String path) {
        try {
            // Creates the player lazily on first use. reset() returns a used player to a state
            // where setDataSource is accepted, and any exception is dropped silently.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();// 다른노래 한다면 스탑
            }
            mediaPlayer.reset();// 초기화

            mediaPlayer.setDataSource(path);
                
            mediaPlayer.prepare();// 준비
            mediaPlayer.start();// 실행
        } catch (Exception e) {
        }
    }
    
    /**
     * These sensor wrappers call the static gptouchSensor created in onCreate and cannot be used
     * before it exists.
     */
    public static void GpTouchSensorEnable(boolean b) {
        gptouchSensor.GpTouchSensorEnable(b);
    }

    public static void GpTouchSensorOrientationType(int type) {
        gptouchSensor.InitGpTouchSensorOrientationType(type);
    }
    
    public static boolean IsGpTouchSensorTopOrientation() {
        return gptouchSensor.IsTopOrientaion();
    }

    public static boolean IsGpTouchSensorBottomOrientation() {
        return gptouchSensor.IsBottomOrientaion();
    }
    
    public static boolean IsGpTouchSensorLeftOrientation() {
        return gptouchSensor.IsLeftOrientaion();
    }
    
    public static boolean IsGpTouchSensorRightOrientation() {
        return gptouchSensor.IsRightOrientaion();
    }
    
    public static int IsGpTouchSensorXInc() {
        return gptouchSensor.GetOrientationXInc();
    }
    
    public static int IsGpTouchSensorYInc() {
        return gptouchSensor.GetOrientationYInc();
    }
    
    public static boolean IsGpTouchSensorTopAcceleration() {
        return gptouchSensor.IsTopAcceleration();
    }

    public static boolean IsGpTouchSensorBottomAcceleration() {
        return gptouchSensor.IsBottomAcceleration();
    }
    
    public static boolean IsGpTouchSensorLeftAcceleration() {
        return gptouchSensor.IsLeftAcceleration();
    }
    
    public static boolean IsGpTouchSensorRightAcceleration() {
        return gptouchSensor.IsRightAcceleration();
    }

    /**
     * Implemented in the GameLogic library loaded by the static initialiser.
     */
    public static native void nativeSetPaths(String path);

    public static native void nativeInit(int width, int height);
    
    public static native void nativeResize(int width, int height);

    public static native void nativeRender();
    
    /**
     * Dungeons calls this with 1 after a RESULT_OK purchase response.
     */
    public static native void nativePayOK (int pid);
    
    public static native void nativeSetTexture (byte[] data);
    
    public static native void nativeSetString (byte[] data);
    
    /**
     * Called with 1 only when CheckTargetThenExitApp finds no matching package.
     */
    public static native void nativeSetCheckTarget (int value);
    
    public static native void nativeReloadTexture();
    
    public static native void nativeTouchesBegin( int id, float x, float y );

    public static native void nativeTouchesEnd( int id, float x, float y );

    public static native void nativeTouchesMove( int id, float x, float y );

    public static native void nativeTouchesCancel( int id, float x, float y );

    public static native void nativeHwbutton( int keyCode );
    
    public static native void nativeResume();

    public static native void nativeDestroy();
    
    public static native void nativeCountry(int country);

    public static native void initializeJNIGlobalRef();

}
