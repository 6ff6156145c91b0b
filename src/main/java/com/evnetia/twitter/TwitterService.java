/*
 * Wraps twitter4j calls in static helpers that report failure as null or false instead of
 * throwing. Each call builds a new Twitter client from the consumer key and secret held in
 * CommonDataClass, adds the given access token for calls other than getAccessToken, and makes a
 * single request. When a call fails with a TwitterException, the HTTP status code is stored in the
 * shared CommonDataClass.statusCode, where callers can read it after a failure. getAccessToken
 * produces the token the other three methods need.
 */
package com.evnetia.twitter;

import android.util.Log;

import com.evnetia.common.CommonDataClass;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterService {
    private static final String consumer_key = CommonDataClass.Consumer_key;
    private static final String consumer_secret = CommonDataClass.Consumer_secret;

    /**
     * Exchanges a user id and password for an access token through twitter4j's password-based
     * getOAuthAccessToken; returns null on failure and leaves the status code in CommonDataClass.
     */
    public static AccessToken getAccessToken (String user_id, String user_pass) {
        ConfigurationBuilder conf = new ConfigurationBuilder();
        conf.setOAuthConsumerKey(consumer_key);
        conf.setOAuthConsumerSecret(consumer_secret);
        TwitterFactory twitterfactory = new TwitterFactory(conf.build());
        Twitter twitter = twitterfactory.getInstance();
        AccessToken accesstoken = null;
        try {
            accesstoken= twitter.getOAuthAccessToken(user_id, user_pass);
        } catch (TwitterException e) {
        	CommonDataClass.statusCode = e.getStatusCode();
        	Log.v("getStatusCode:  ", String.valueOf(e.getStatusCode()));
            accesstoken = null;
        } 
		return accesstoken;
    }
    
    /**
     * A null token returns false at once without changing statusCode; otherwise the method returns
     * true only when updateStatus completes without an exception.
     */
    public static boolean tweetWithAccessToken(String statustext, AccessToken accesstoken){
    	if (accesstoken == null) {
            return false;
        } else {
            ConfigurationBuilder conf = new ConfigurationBuilder();
            conf.setOAuthConsumerKey(consumer_key);
            conf.setOAuthConsumerSecret(consumer_secret);
            TwitterFactory twitterfactory = new TwitterFactory(conf.build());
            Twitter twitter = twitterfactory.getInstance(accesstoken);
            try {
                twitter.updateStatus(statustext);
            } catch (TwitterException e) { 
            	CommonDataClass.statusCode = e.getStatusCode();
              	Log.v("getStatusCode:  ", String.valueOf(e.getStatusCode()));
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the home timeline, or null when the token is null or the request fails.
     */
    public static List<Status> showStatusWithAccessToken(AccessToken accesstoken){
    	if (accesstoken == null) {
    		return null;
    	} else {
    		ConfigurationBuilder conf = new ConfigurationBuilder();

    		conf.setOAuthConsumerKey(consumer_key);
    		conf.setOAuthConsumerSecret(consumer_secret);
    		TwitterFactory twitterfactory = new TwitterFactory(conf.build());
    		Twitter twitter = twitterfactory.getInstance(accesstoken);
    		List<Status> statuses = null;;

    		try {
    			statuses = twitter.getHomeTimeline();
    		} catch (Exception e) { 
    			Log.v("showStatusWithAccessToken:  ", e.toString());
    			return null;
    		}
    		return statuses;
    	}
    }

    /**
     * hashTag is used as the search query text; returns null on a missing token or a failed
     * search, recording the status code only for the latter.
     */
    public static  QueryResult searchStatusWithAccessToken(String hashTag, AccessToken accesstoken){
    	if (accesstoken == null) {
    		return null;
    	} else {
    		ConfigurationBuilder conf = new ConfigurationBuilder();

    		conf.setOAuthConsumerKey(consumer_key);
    		conf.setOAuthConsumerSecret(consumer_secret);
    		TwitterFactory twitterfactory = new TwitterFactory(conf.build());
    		Twitter twitter = twitterfactory.getInstance(accesstoken);
    		 QueryResult result = null;

    		try {
    			// 最新の30件を取得
    			Query query = new Query(hashTag);
    			// Asks for the most recent matches, first page, with up to 30 results per page.
    			query.setResultType("recent");
    			query.setPage(1);
    			query.setRpp(30);
    			result = twitter.search(query);
    		} catch (TwitterException e) { 
              	CommonDataClass.statusCode = e.getStatusCode();
              	Log.v("getStatusCode:  ", String.valueOf(e.getStatusCode()));
                return null;
            }
            return result;
        }
    }
}
