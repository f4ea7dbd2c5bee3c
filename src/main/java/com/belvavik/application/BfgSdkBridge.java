/*
 * Reaches the BFG SDK entirely through reflection, so this code compiles without the SDK on the
 * class path and shows a dialog at runtime if the SDK is absent. initialize must run first and
 * succeed. It loads the SDK classes and fetches the manager, purchase service, notification center
 * and game reporting singletons into fields that the other methods invoke on. Activity lifecycle
 * steps are forwarded through resume, pause, startUsingService and finishActivity, while most
 * other methods wrap a single SDK call and print failures, returning null, false or -1 instead of
 * throwing. Cold and warm start notifications come back into handleColdStart and handleWarmStart.
 */
package com.belvavik.application;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.belvavik.annotations.NativeCallable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BfgSdkBridge {
      
    private static final String TAG = "EngineBFGSdk";

    // Class objects
    private Class bfgManagerClass;
    /**
     * These class handles, like bfgManagerClass above, are filled in by initialize with
     * Class.forName and stay null until then, so a call on a null handle fails with a
     * NullPointerException.
     */
    private Class bfgPurchaseClass;
    private Class bfgRatingClass;
    private Class bfgSplashClass;
    private Class bfgUtilsClass;
    private Class bfgGameReportingClass;
    /**
     * Game reporting singleton, on which invokeGameReportingMethod and logIapButtonTapped call
     * instance methods.
     */
    private Object gameReporting;

    // Instances
    private Object bfgManager;
    /**
     * Purchase singleton, set up with the activity in initialize, then started, stopped, resumed
     * and cleaned up through the lifecycle methods.
     */
    private Object purchaseService;

    // notification center classes and instances
    private Class notificationCenterClass;
    /**
     * Default center from defaultCenter(). removeObserver calls it directly, while addObserver
     * goes through notificationHelper.
     */
    private Object notificationCenter;

    /**
     * Built in initialize only after the notification center exists; an addObserver call made
     * before that fails and is just printed.
     */
    private NotificationHelper notificationHelper;
	
	/**
	 * Maps a game reporting method name to the parameter types getMethod needs, because a
	 * reflected method is found only by its exact signature.
	 */
	HashMap methodParamTypes = new HashMap();
    
	/**
	 * Only fills the parameter-type table and does not touch the SDK, which waits for initialize.
	 * logIAPButtonTapped is the only entry that takes a primitive int.
	 */
	public BfgSdkBridge(EngineJNIActivity activity) {
        methodParamTypes.put("logLevelStart",new Class[]{String.class});
        methodParamTypes.put("logMainMenuShown", new Class[]{});
        methodParamTypes.put("logRateMainMenuCanceled", new Class[]{});
        methodParamTypes.put("logOptionsShown", new Class[]{});
        methodParamTypes.put("logPurchaseSuccessful", new Class[]{});
        methodParamTypes.put("logPurchaseMainMenuShown", new Class[]{});
        methodParamTypes.put("logPurchasePayWallShown", new Class[]{String.class});
        methodParamTypes.put("logLevelFinished", new Class[]{String.class});
        methodParamTypes.put("logMiniGameStart", new Class[]{String.class});
        methodParamTypes.put("logMiniGameSkipped", new Class[]{String.class});
        methodParamTypes.put("logMiniGameFinished", new Class[]{String.class});
        methodParamTypes.put("logAchievementEarned", new Class[]{String.class});
        methodParamTypes.put("logTellAFriendTapped", new Class[]{});
        methodParamTypes.put("logIAPButtonTapped", new Class[]{int.class});
        methodParamTypes.put("logGameCompleted", new Class[]{});
	}
    
    /**
     * True when the whole string parses as an int, e.g. "42" or "-7". Returns false for "4.2", ""
     * or null, since any parse exception is swallowed.
     */
    private boolean isInteger(String value) {
        try {
        	Integer.parseInt(value);
        	return true;
        } catch(Exception ex) {
        	
        }
        return false;
    }
    
    /**
     * Same test for double: "2.5", "1e3" and "NaN" pass, while "abc" and null give false.
     */
    private boolean isDouble(String value) {
        try {
        	Double.parseDouble(value);
        	return true;
        } catch(Exception ex) {
        	
        }
        return false;
    }
    
    /**
     * Same test for float, e.g. "0.5" passes and "abc" fails.
     */
    private boolean isFloat(String value) {
        try {
        	Float.parseFloat(value);
        	return true;
        } catch(Exception ex) {
        	
        }
        return false;
    }
    
    private boolean isIntegerText(String value) {
        try {
        	Integer.parseInt(value);
        	return true;
        } catch(Exception ex) {
        	
        }
        return false;
    }

    /**
     * Reads a public static String field of the manager class. Returns null when the field is
     * missing, is not a String, or the class is not loaded yet. initialize uses it to get the
     * notification names.
     */
    public String getManagerConstant(String name) {
        Field constant = null;
        try {
            constant = bfgManagerClass.getField(name);
            return (String) constant.get(null);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Unlike the catch-all wrappers, this method and the other show methods let reflection
     * failures reach the caller.
     */
    public void showMoreGames() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = bfgManagerClass.getMethod("showMoreGames");
        method.invoke(bfgManager);
    }
	
    /**
     * Passes value straight to the int-taking report method, without the text conversion that
     * invokeGameReportingMethod applies; failures are only printed.
     */
    public void logIapButtonTapped(int value) {
    	try {
            Method method = bfgGameReportingClass.getMethod("logIAPButtonTapped", int.class);
            method.invoke(gameReporting, value);            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the manager for this activity's class, then the purchase service. If the first call
     * fails, the second is skipped and a dialog is shown.
     */
    public void resume(EngineJNIActivity activity) {
    	// resume bfg manager
        try {
        	Method method = bfgManagerClass.getMethod("resume", Class.class);
            method.invoke(bfgManager, activity.getClass());
            
            // resume purchase service
            method = bfgPurchaseClass.getMethod("resumeUsingService");
            method.invoke(purchaseService);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        }        
    }
    
    /**
     * Order: the manager is told the activity finished, the observer is removed from the
     * notification center, then the manager is destroyed. The done log is written whether or not
     * these calls succeed.
     */
    public void finishActivity(EngineJNIActivity activity, Object fbConnect) {
        // indicate to the bfg manager that the activity has finished
        try {
            Method method = bfgManagerClass.getMethod("activityFinished", Class.class);
            method.invoke(bfgManager, activity.getClass());

            // remove the observer from the notification center
            removeObserver(fbConnect);

            // destroy the bfg manager
            method = bfgManagerClass.getMethod("destroy");
            method.invoke(bfgManager);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        }

    	Log.i(TAG, "BFGSdk done");
        
    }

    /**
     * Calls a static utility method, so it needs only the utils class to be loaded, not the
     * singletons.
     */
    public void displayAlert(EngineJNIActivity activity, String title, String message) {
        try {
            Method method = bfgUtilsClass.getMethod("displayAlertWithTitle", Activity.class, String.class, String.class);
            method.invoke(null, activity, title, message);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        }
    }
    
    /**
     * Static call on the splash class, with the flag passed as a primitive boolean.
     */
    public void setNewsletterSent(EngineJNIActivity activity, boolean sent) {
        try {
            Method method = bfgSplashClass.getMethod("setNewsletterSent", boolean.class);
            method.invoke(null, sent);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        }
    }

    /**
     * Removes the observer from the default center. Errors, including a center that was never set,
     * are printed and ignored.
     */
    public void removeObserver(Object observer) {
    	try {
    		Method method = notificationCenterClass.getMethod("removeObserver", Object.class);
            method.invoke(notificationCenter, observer);
        }
    	catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Registers observer for notificationName, with selectorName naming the method to call; the
     * trailing null is passed through to the helper unchanged.
     */
    public void addObserver(Object observer, String selectorName, String notificationName) {
    	try {
    		notificationHelper.addObserver(observer, selectorName, notificationName, null);
    	}
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts each list element by its text. One that parses as an int becomes an Integer;
     * otherwise one that parses as a float becomes a Float; a String stays as it is; anything else
     * aborts the call. For example ["3", "1.5", "intro"] becomes (3, 1.5f, "intro"). The method is
     * looked up by name with the types from methodParamTypes, and any failure is rethrown
     * unchanged to the caller.
     */
    public void invokeGameReportingMethod(String methodName, Object args) {
    	try {
    		// args must be an ArrayList. A name missing from the table gives null types, which
    		// getMethod treats as no parameters.
    		Method method = bfgGameReportingClass.getMethod(methodName, (Class[])methodParamTypes.get(methodName));
    		ArrayList list = (ArrayList) args;
    		Object[] methodArgs = new Object[list.size()];
    		for (int i = 0; i < list.size(); i++) {
    			Object arg = list.get(i);
    			// A null element throws here on toString, and that is rethrown like any other
    			// failure.
    			if (isInteger(arg.toString())) {
    				arg = Integer.parseInt(arg.toString());
    			} else if(isIntegerText(arg.toString())) {
    				arg = Boolean.parseBoolean(arg.toString());
    			} else if (isFloat(arg.toString())) {
    				arg = Float.parseFloat(arg.toString());
    			} else if (isDouble(arg.toString())) {
    				arg = Double.parseDouble(arg.toString());
    			} else if(arg instanceof String) {
    				
    			} else {
    				throw new Exception("Unknown type '" + arg.getClass().getName() + "'");
    			}
    			methodArgs[i] = arg;
    		}
            // An Integer is unboxed for int parameters such as logIAPButtonTapped's. An exception
            // thrown inside the SDK reaches the caller wrapped in InvocationTargetException.
            method.invoke(gameReporting, methodArgs);
    	}
    	catch (Throwable e) {
    		// rethrow passes checked throwables on without wrapping them or declaring them.
    		throw rethrow(e);
    	}    	
    }
	
	/**
	 * Returns false and shows a dialog if any SDK class is missing or any setup call fails; fields
	 * set before the failure keep their values.
	 */
	public boolean initialize(EngineJNIActivity activity, Bundle savedInstanceState) {
        try {
            // All seven classes are loaded before any SDK call, so a missing jar is detected
            // before the SDK is partly initialized.
            bfgManagerClass = Class.forName("com.bigfishgames.bfglib.bfgManager");
            notificationCenterClass = Class.forName("com.bigfishgames.bfglib.NSNotificationCenter");
            bfgPurchaseClass = Class.forName("com.bigfishgames.purchase.bfgPurchase");
            bfgSplashClass = Class.forName("com.bigfishgames.bfglib.bfgSplash");
            bfgUtilsClass = Class.forName("com.bigfishgames.bfglib.bfgUtils");
            bfgRatingClass = Class.forName("com.bigfishgames.bfglib.bfgRating");
            bfgGameReportingClass = Class.forName("com.bigfishgames.bfglib.bfgGameReporting");
        }
        catch (ClassNotFoundException e) {
            activity.showExceptionDialog("Can't find BFG SDK class (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
            return false;
        }

        try {
        	// initialize bfg manager
            Method method = bfgManagerClass.getMethod("initializeWithActivity", Activity.class, Bundle.class);
            // The static setup with the activity and saved state runs first; the manager singleton
            // is fetched only after it.
            method.invoke(null, activity, savedInstanceState);

            // get the default bfg manager
            method = bfgManagerClass.getMethod("sharedInstance");
            bfgManager = method.invoke(null);            
            method = bfgManagerClass.getMethod("activityCreated", Activity.class);
            method.invoke(bfgManager, activity);

            // get the purchase service
            method = bfgPurchaseClass.getMethod("sharedInstance");
            purchaseService = method.invoke(null); 
            method = bfgPurchaseClass.getMethod("setupService", Activity.class);
            method.invoke(purchaseService, activity);

            // get the default notification center
            method = notificationCenterClass.getMethod("defaultCenter");
            notificationCenter = method.invoke(null);

            // get the default game reporting
            method = bfgGameReportingClass.getMethod("sharedInstance");
            gameReporting = method.invoke(null); 
            
            // create the notification helper
            notificationHelper = new NotificationHelper(notificationCenterClass, notificationCenter);

            // listen for cold start and warm start notifications using the default notification center
            addObserver(this, "handleColdStart", getManagerConstant("BFGPROMODASHBOARD_NOTIFICATION_COLDSTART"));        
            // Both observers are this bridge, with handleColdStart and handleWarmStart as
            // selectors. The notification names come from manager constants, so a missing constant
            // passes null as the name.
            addObserver(this, "handleWarmStart", getManagerConstant("BFGPROMODASHBOARD_NOTIFICATION_WARMSTART"));
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        	return false;
        }
        return true;
	}

    /**
     * Calls getTarget on whatever notification object arrives. Returns null if the object has no
     * such method or the call fails.
     */
    public String getTargetOf(Object notification) {
        String result = null;
        try {
        	Method method = notification.getClass().getMethod("getTarget");
            result = (String) method.invoke(notification);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same lookup as getManagerConstant, but on the purchase class; returns null on any failure.
     */
    public String getPurchaseConstant(String name) {
        Field constant;
        String value = null;
        try {
            constant = bfgPurchaseClass.getField(name);
            value = (String) constant.get(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Static rating call; reflection errors propagate to the caller.
     */
    public void showRateApp() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	Method method = bfgRatingClass.getMethod("mainMenuRateApp");
        method.invoke(null);
    }

    /**
     * Starts the purchase service. pause stops it, and resume calls resumeUsingService.
     */
    public void startUsingService(EngineJNIActivity activity) {
        // start purchase service
        try {
            Method method = bfgPurchaseClass.getMethod("startUsingService");
            method.invoke(purchaseService);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        } 
    }

    /**
     * Reads a static int constant through its boxed Integer. It returns -1 to signal failure, so a
     * real constant of -1 cannot be told apart from a failure.
     */
    public int getGameReportingInt(String name) {
        Field constant = null;
        try {
            constant = bfgGameReportingClass.getField(name);
            return (Integer) constant.get(null);
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Static reset of the rating class; errors are printed only.
     */
    public void resetRating() {
        try {
            Method method = bfgRatingClass.getMethod("reset");
            method.invoke(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Mirror of resume: pauses the manager for this activity's class, then stops the purchase
     * service.
     */
    public void pause(EngineJNIActivity activity) {
    	// pause bfg manager
        try {
        	Method method = bfgManagerClass.getMethod("pause", Class.class);
            method.invoke(bfgManager, activity.getClass());

            // stop purchase service
            method = bfgPurchaseClass.getMethod("stopUsingService");
            method.invoke(purchaseService);
        }
        catch (Exception e) {
            activity.showExceptionDialog("Can't find BFG SDK methods (missed bfgLib-*.jar?), but BFG activities found in AndroidManifest.xml", e);
        }        
    }

    /**
     * Instance call on the purchase service; failures are printed only.
     */
    public void cleanupService() {
        try {
        	Method method = bfgPurchaseClass.getMethod("cleanupService");
            method.invoke(purchaseService);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static splash call with the activity; errors propagate to the caller.
     */
    public void displayNewsletter(EngineJNIActivity activity) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	Method displayNewsletterMethod = bfgSplashClass.getMethod("displayNewsletter", Activity.class);
    	displayNewsletterMethod.invoke(null, activity);
    }

    /**
     * Returns false both when the product is not purchased and when the call fails, so the two
     * cases look the same.
     */
    public boolean isPurchased(String productID) {
    	boolean result = false;
        try {
        	Method method = bfgPurchaseClass.getMethod("isPurchased", String.class);
            result = (Boolean) method.invoke(purchaseService, productID);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    public void showTerms() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	Method method = bfgManagerClass.getMethod("showTerms");
        method.invoke(bfgManager);
    }

    /**
     * Forwards productID to the purchase service's completePurchase; failures are printed only.
     */
    public void completePurchase(String productID) {
        try {
        	Method method = bfgPurchaseClass.getMethod("completePurchase", String.class);
        	method.invoke(purchaseService, productID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPrivacy() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	Method method = bfgManagerClass.getMethod("showPrivacy");
        method.invoke(bfgManager);
    }

    /**
     * Forwards productID to the purchase service's cancelPurchase; failures are printed only.
     */
    public void cancelPurchase(String productID) {
        try {        	
        	Method method = bfgPurchaseClass.getMethod("cancelPurchase", String.class);
        	method.invoke(purchaseService, productID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the manager, not the purchase service, for the product's information table. Returns
     * null on failure or if the SDK returns none.
     */
    public Hashtable getProductInformation(String productID) {
        Hashtable productInformation = null;
        try {
        	Method method = bfgManagerClass.getMethod("productInformation", String.class);
            productInformation = (Hashtable) method.invoke(bfgManager, productID);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return productInformation;
    }

    public void showSupport() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    	Method method = bfgManagerClass.getMethod("showSupport");
        method.invoke(bfgManager);
    }

    /**
     * Registered in initialize as the cold start selector. It starts branding on the manager and
     * logs even if that fails; the notification argument is not read.
     */
    @NativeCallable
    public void handleColdStart(Object notification) {
        try {
        	Method method = bfgManagerClass.getMethod("startBranding");
            method.invoke(bfgManager);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AndroidActivity", "Cold Start");
    }

    /**
     * Registered as the warm start selector; it only logs.
     */
    @NativeCallable
    public void handleWarmStart(Object notification) {
        Log.d("AndroidActivity", "Warm Start");
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts checked
        // throwables. The declared return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
