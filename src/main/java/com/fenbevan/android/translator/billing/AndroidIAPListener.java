/*
 * Sends the user toward the full version, either by opening the store listing of a separate paid
 * package or by running an in-app purchase and recording it in preferences. The in-app path is a
 * chain of callbacks. getInAppPurchaseAndroid builds the IabHelper and starts setup, and finishing
 * setup queries the inventory. The inventory listener either marks the app purchased, when an
 * owned SKU_PRO purchase carries the expected payload, or launches the purchase flow, whose
 * listener repeats the payload check before marking. Every member used is static, so the Activity
 * in _activity and the helper in mHelper are shared by all callbacks, and getInAppPurchaseAndroid
 * must run before anything that reads them.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenbevan.android.translator.Main;
import com.fenbevan.android.translator.TranslatorPreferences;
import com.fenbevan.android.translator.billing.android.util.IabHelper;
import com.fenbevan.android.translator.billing.android.util.IabResult;
import com.fenbevan.android.translator.billing.android.util.Inventory;
import com.fenbevan.android.translator.billing.android.util.Purchase;

public class AndroidIAPListener {

	/**
	 * Request code passed to launchPurchaseFlow with the activity; any other request code that
	 * activity uses should differ from this one so their results can be told apart.
	 */
	public static final int RC_REQUEST = 10001;
	/**
	 * Set only by getInAppPurchaseAndroid and read by getBase64EncodedPublicKey and both static
	 * listeners; it is null until that method has run and afterwards holds the most recent
	 * activity passed in.
	 */
	private static Activity _activity;

	/**
	 * Package id of the paid edition; both store URIs below append it as the id query parameter.
	 */
	public final static String PAID_PACKAGE = "com.fenbevan.android.translator.enes.b";

	/**
	 * Product id that is looked up in the inventory, requested in the purchase flow and compared
	 * with a finished purchase's SKU; all three uses must agree for a purchase to be recognized.
	 */
	static String SKU_PRO = "translator.es";
	/**
	 * Developer payload sent with every purchase request and later required, by exact string
	 * equality, on both owned and newly finished purchases; changing it makes earlier purchases
	 * fail the check, so the inventory listener would start a new purchase flow instead of
	 * unlocking.
	 */
	static String payload = "x8918s8ax4id";

	/**
	 * The market scheme is handled by an installed store app; the https form below is the
	 * fallback, opened by whatever app handles web links.
	 */
	private static String MARKET_URL = "market://details?id=" + PAID_PACKAGE;
	private static String BROWSER_URL = "https://play.google.com/store/apps/details?id=" + PAID_PACKAGE;

	/**
	 * Tries the store app first and, if nothing can handle that URI, reuses the same intent with
	 * only its data swapped to the web address; a failure of the second attempt is just printed,
	 * so the caller gets no signal that nothing opened.
	 */
	public static void getPaidAppAndroidMarket(Activity main) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(MARKET_URL));
		try {
			main.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(BROWSER_URL));
			try {
				main.startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaced on each call to getInAppPurchaseAndroid; the listeners read this field when they
	 * run, so they always use the helper created most recently.
	 */
	public static IabHelper mHelper = null;

	/**
	 * Starts the asynchronous in-app flow and returns at once; the outcome reaches
	 * TranslatorPreferences only through the listeners. _activity is assigned before the helper is
	 * built because getBase64EncodedPublicKey reads its package name.
	 */
	public static void getInAppPurchaseAndroid(Activity main) {
		_activity = main;
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(_activity, getBase64EncodedPublicKey());
		// Helper logging follows the app-wide Main.debug flag, like the log calls in the
		// listeners.
		mHelper.enableDebugLogging(Main.debug);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
           	 if (Main.debug) Main.log("#### Main: getInAppPurchaseAndroid: result = " + result);
               if (!result.isSuccess()) {
            	   if (Main.debug) Main.log("Problem setting up In-app Billing: " + result);
               }     
               if (Main.debug) Main.log("### Setup successful. Querying inventory.");
               // Any exception from starting the query is caught so the user sees a long toast
               // instead of a crash; the toast is wrapped in its own try because showing it can
               // fail as well.
               try {
               mHelper.queryInventoryAsync(mGotInventoryListener);
               } catch (Exception e) {
            	   try {Toast.makeText(_activity, "Problem processing purchase request. Please try again.", Toast.LENGTH_LONG).show();} catch (Exception e2) { e2.printStackTrace();}
            	   e.printStackTrace();
               }
            }
		});
	}
	
	/**
	 * Decides between unlocking and buying: an absent SKU_PRO purchase, or one whose payload
	 * differs, starts a new purchase flow with mPurchaseFinishedListener as its callback, while a
	 * matching one marks the app purchased without a new flow. A failed query returns before
	 * either branch and leaves preferences untouched.
	 */
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			   if (Main.debug) Main.log("Query inventory finished.");
	           if (result.isFailure()) {
	               if (Main.debug) Main.log("Failed to query inventory: " + result);
	               return;
	           }
	           
	           if (Main.debug) Main.log("Query inventory was successful.");
	           Purchase premiumPurchase = inventory.getPurchase(SKU_PRO);
	           // The null check comes first so that verifyDeveloperPayload, which calls a method
	           // on its argument, is never given null.
	           boolean isPremiumPurchased = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));          
	           if (isPremiumPurchased) {
	        	   TranslatorPreferences.setPurchased(_activity);
	           } else {
	        	   // Passes payload so the completed purchase carries the value
	        	   // verifyDeveloperPayload compares against later.
	        	   mHelper.launchPurchaseFlow(_activity, SKU_PRO, RC_REQUEST,
			                   mPurchaseFinishedListener, payload);
	           }
	       }
	   };
	   
	   /**
	    * Last step of the chain: the app is marked purchased only when the result succeeded, the
	    * payload matches and the SKU equals SKU_PRO; every other outcome returns without changing
	    * anything, so a cancelled or failed purchase leaves preferences as they were.
	    */
	   static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		   public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		   {
		       if (Main.debug) Main.log("Purchase finished: " + result + ", purchase: " + purchase);
		       if (result.isFailure()) {
		           if (Main.debug) Main.log("Error purchasing: " + result);
		           return;
		       }      
		       // Reached only after the failure check has returned on error, so purchase is
		       // examined here only for a successful result.
		       if (!verifyDeveloperPayload(purchase)) {
		           if (Main.debug) Main.log("Error purchasing. Authenticity verification failed.");
		           return;
		       }

		       if (Main.debug) Main.log("Purchase successful.");
		       
		       // Only SKU_PRO unlocks; a purchase for any other product passes the checks above
		       // but falls through without marking anything.
		       if (purchase.getSku().equals(SKU_PRO)) {
		           // bought the premium upgrade!
		           if (Main.debug) Main.log("Purchase is premium upgrade. Congratulating user.");
		           TranslatorPreferences.setPurchased(_activity);
		       } 
		   }
		};
		
		  /**
		   * Unlike the other listeners this is an instance field, so it exists only on an
		   * AndroidIAPListener object; its callback only logs the purchase and the result and
		   * changes no state.
		   */
		  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		       public void onConsumeFinished(Purchase purchase, IabResult result) {
		           if (Main.debug) Main.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
		           if (result.isSuccess()) {
		        	   if (Main.debug) Main.log("Consumption successful. Provisioning.");
		           } 
		           if (Main.debug) Main.log("End consumption flow.");
		       }
		   };
		   
		/**
		 * Picks the signature-verification key for the helper by testing the end of the running
		 * package name against a fixed list of suffixes, top to bottom, so the first matching
		 * suffix decides the key. Several suffixes return the same key string. It needs _activity
		 * to be set, otherwise the first getPackageName call throws NullPointerException.
		 */
		private static String getBase64EncodedPublicKey() {
			return _activity.getPackageName().endsWith("enes.a") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" : 
				_activity.getPackageName().endsWith("enar.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB" : 
				_activity.getPackageName().endsWith("asian.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA+4G/lvLt0EcaeqQkpKC5X1/XY/AmfhBWsyTVw1Oy8PLN3qkhTrWT+mia4uEHyF704gJKzDw6ePlZeBRQt6kJ1KrzD8BXkQNVgIQha7Y33VY+DfSjqAYg8VpI22A8Qdik/JG24xM9zTy4p3+A+Ym1cQyubgzCuPAx++Zg/G9L19s8cxL8eFQj6tLo2SJ0WePGacfPWKX2DC0/MkT7R5EqBagGnKalAH+pBxUcwCUmWaN9H1K8svSNzSYJ5g0kC89HcI+H2N9Qamvtvhkex2GetjDzhrj6RT7NJbpWPW2lUWOsP38GvYCPdL1VRvnHhLSrOWu4L6FN2U7Jyu4zUBiZGQIDAQAB" : 
				_activity.getPackageName().endsWith("euro.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1S98zudbG6OJ6qWbWsYF+EZmFHLya3DzUHq24JafGkn/P9MR327MWCzhB3y4iirSIZytPLL36AMKejR02SgSZAaYo7bs9rjDiXijdpbQpYm3kFKz//WL5qXbznsargFFfHfMfvbqLxh6y0+k+0SbWln20T+wHMmT0JPqrvml845pZlQg0K/3p7svc1qKVN0/7A8beK+SsKTzdTpTFS18htJkSY238bCtwm9Am8hKXva4GBa8z5pclUuuBmpL4qqfIOu9Pj2anUkxrKlBtPl6qQHamvK3j2Pzkcy+1ScRNfV8ZFOm+VIiR+uHMRYMsmYVikNyHnDe8tFfAHpJasZ9jwIDAQAB" : 
				_activity.getPackageName().endsWith("ind.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtrOHcD5ZItKj38OENx7rdQ7y4lG9rbVSGpHm92HlQJ+Ju4mcEZ1mesxq2OiUjhmdxBP9Pdv+5t6yYg3vfGZbIn3tI+Ib7a0rAo8soWLDyDtUhiF3vmlSlHkJ5CCkYFFPAvsMiMvHdokxpgosrT72JqCT6LEGfD9H8uqE9+afj63riQ5ryXQENG4F4Zv4r8SZqgfylAwQhglouj/0G5i2pkX0DrS97uj4E7Q2ODBnqNqv4vvZ9TM7wPbnlFSGyqT79UgShKvCEBuixKmrzkbHFICUyYy1uaPhnU7uS5vLezm7KDmiepgOKmkP1IHmfEGy1QD4zDGhF8nTe0eNvZD/ZwIDAQAB" : 
				_activity.getPackageName().endsWith("enpt.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB" :
				_activity.getPackageName().endsWith("enru.c") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB" :
				_activity.getPackageName().endsWith("entr.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB" :
				_activity.getPackageName().endsWith("envi.b") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAipEQiN7KFSYCK1lJpJybj0yqRzbQBJJP5UubQsj8uh0xv5K4KV5T2YcRyPXn0JmdTX0DLQKEgdoLETASsbciRpFFotTU+xFzAH8L8zXwMpbCDDeQfJOGWO2U8yWrs9l+EeshzVLXwNE49r8074BHHlkECHNFtrJ2JBOjjf5gcvpA+gt3PfailVRFJFmX+3Kiz/kvnT2X7pzOf19cRKd5MPZv7NcuzgQ1AbkE3GYWb61wW2OYc9FMSycp73AGUeOjsqh7p/aML4L4VVmtbgtgegDXP5cDMGoyhDHE3aIZGBTTjB9c/XVGUB1rtPk8ICKqKIVUZzDub8O16Io0+V1aAQIDAQAB" :
				_activity.getPackageName().endsWith("enzh.b") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" :
				_activity.getPackageName().endsWith("enfr.c") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" :
				_activity.getPackageName().endsWith("deen.a") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" :
				_activity.getPackageName().endsWith("enhi.c") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" :
				_activity.getPackageName().endsWith("enit.a") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" :  //deen.a
				_activity.getPackageName().endsWith("enja.c") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" : //deen.a
				_activity.getPackageName().endsWith("enkr.b") ? "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8a7owXe5tz0Ax+a9MhwO9s6Vvu38RD6ort+2cHhItO8zkx0YLTSMI7hfeMhfO4qRs9guqsyJEACHFQ4rum+hbZAOhJX72kpLFupHySv0A0Bd1iHZoNBB9MbAfGvOKnZ0g2APlxPSSYAcdKh+1K2ed9yh6uMunv++QDBAj9TcPZQIDAQAB" : //deen.a
				_activity.getPackageName().endsWith("eniw.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhOIHZPOFUd2eg9JJwE+i/pSPlk7CExEdqPgRwyAejdBw8HynvEouFeTmhtLlfTcCllSddN9IBlPQh8m2N7Dl/vdeJ2P5EGWCrf7hXCyFvBM1j2BnPKsIXCO78W7JNUL4+3zsdrbXHO0OqV3iLUJTrm6EGXEzaiEZ9dzAIMvjMPVYuzWYW2w9yZI2dK/jnmDjeEjVRbN8uJUFytcQQ8fD4svrxAJ1z0nLIBF7gJ5JBF3favwF1SjsvajmCQGAA73UcKL2EZw4FZf3phEJP4LT5r+dUwfARa9beDCb6HME5HvrYPPCBSzX3lt0pMId6MBaw6qIwTpvohpV8NtNK3mtIwIDAQAB" :
				_activity.getPackageName().endsWith("enid.c") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAincEw+oNL/XXwCw9l3+PdrkgeK5FdRKC+/MYbpcm28fIb2Q/gSf5ktbTQGIuLXQysc8KePgBrXoH4jxSPMSzkgpyW3HCRATZAzG+MwS8HCvGXaXumDPwRVbKBOxlrelSxM0xK9MubTdmxrJmoNR9hKAkUyrzk/eXa8vpHA3Kt0Cp3gkIJ4CdMUEQ6yW7EGysGARN7vkw/joADkqPR7nO65wdNDUlT1JzSQ6ipiWnAzOH/x76Z+kL0k9/FxWszSNZ5Ro3lDswsBlTP8hydyiAR3QMaSOXEWb4WE4JHIPXCjWO2pufYbV+y2aSN40iGogSYmQiZ0QVGkKNGOeJnAuGgwIDAQAB" :
				_activity.getPackageName().endsWith("ennl.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiDe7OWTS4Bk7uc4Q4Q/g6mNDuV/Lhfqlg58BtHyM25j0Ubq+41CTe+DtRUKJ/vL4mQN2BM5tA6fTKoOyMFx45BSwhZ8JZ79wK6v6LTJvx4EpDDHRqQhPoSAZmHd+SQPBpqpomXwI7/baxCArA0SBqVBhbGJSuooa3NCw4n3b+Hr+h2rTKr9YYjK7t6KEByKeMJUG9ZFNMgOrRLPShVAVp1nqMgKWP/Xn8ebmWCjPH2Q0O56ujGK8+iqykxZqtq2+D17w1IeSz4Er9WBbyao9KsyHK02oUeDJwJIj+je3WJyRXsGBlN6k2EYch4wJv7D1c8bbTWqQyrf7u3EOhWuFxQIDAQAB" :
				_activity.getPackageName().endsWith("enuk.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWcWaXkbwqGW4609krw0ytOfiQrfbACCDDX3Izt/KvyW25Kz4n01dFURJYGrY1y9g8bLZACuJgYm82NY2CzSXprcRrF17nEbNQ5pxVYeIEcj6fceIgmR21j+XIAIkmAEDX/F22ok3x0g9SHsNgSUqC7Z/F9Y2nWmeLbkAf3klnB8Sd02MqW74Fm9JpFZtgyZOo4gceDeCeoU0xnMIUp9C6K1lrFWBX5yBdfY2e47109Udxqhec8tbU/O+Nitfd08blpTe7PsKvYDzG15C0EJDHjlos45Lj6YVPM0h+ZkpN+CN7z4ovERv9sWXTTxNAxXnq6JLC07H20os+4MAM0BuQIDAQAB" :
				_activity.getPackageName().endsWith("enth.a") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzHTPcSBIhn3Yjgk+8+izw++EffmlatfNNpHf3/2WgBZkiQVGH7yo3Th+N2V9PfG08AjoCvlV2htLoRenGSt2PUsgUOwSFGGWkCJ2zukRefz0Sg6AQoUpYG1VlE/x7hJUWVtassWMkPKBqfxJ+UOx/i/+3uylQhc4G/4RX5H6DbixR48hU31sJJODfW6TnPvuvGmRoDXi7u0LJzaFl43hfRmYkgEAxym3QRMoF8+Svpko/036zicRD32Mpq7SbiiF+zlv4MsJ9BuehJ3PX3XpHTG5XDfAKe5KL8Rbwlo/DdkIvogVzFuvwCcnXcffunKCIbcNBGNbpB+RjGgZ+NWqCwIDAQAB" :
				_activity.getPackageName().endsWith("enes.c") ? "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkzjypqM+C5zpF1BozBmrf/xRVd/Y8l556dZUMMFGaLs1PWFIA9JMTWWNpTnF1itbggCNXxQxJfpp2o+YGAdP1nLVFEYogKEnkP7wL6WM8RdiEtGCTUPaxFR1qSIfExm2cFMy5fz7Ws89aOIpgp5KMbK1rTqGN6kU7lbmVQaiXk6rxBs5fKZCiFvTJp2Amvqjx7F1oI5hjNz1EJa0LPftYrKnnTYDR7sqp9F1P9RFpMhz+gEQg0sfbrvvPUVGLLIxGqDdaP3riCmV77OZahCr9CewEwJ90fAV3wqNA226sJMtXv81nYSALGmWOY0+uY0ObydGEm92JOSZuk8L0qzNAQIDAQAB" :
				_activity.getPackageName().endsWith("") ? "" : null;
	}

/**
 * Package-private check shared by both listeners: a purchase counts only when its developer
 * payload equals the static payload exactly, including case. A null payload on the purchase yields
 * false rather than an exception, because equals is called on the constant.
 */
static boolean verifyDeveloperPayload(Purchase p) {
       String payload = p.getDeveloperPayload();
       // The local variable above shadows the static field of the same name, so the class name is
       // needed to reach the expected value.
       return AndroidIAPListener.payload.equals(payload);
   }
}
