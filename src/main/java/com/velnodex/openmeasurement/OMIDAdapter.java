/*
 * Connects ad-management callbacks to the OM SDK so each advert that carries OMID verification
 * resources gets its own measured ad session. onAdvertStart builds the session, registers the view
 * and friendly obstructions, starts it, then sends loaded, impression and start. Player state,
 * buffering, volume and tracking events are forwarded only while a session and its media events
 * exist, and onAdvertEnd sends complete and tears everything down through cleanup. Callers must
 * use create, which returns null when setup fails. Failures are logged and passed to the error
 * observer.
 */
package com.velnodex.openmeasurement;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.alletec.doris.ext.yossai.R;
import com.iab.omid.library.yospace.Omid;
import com.iab.omid.library.yospace.adsession.AdEvents;
import com.iab.omid.library.yospace.adsession.AdSession;
import com.iab.omid.library.yospace.adsession.AdSessionConfiguration;
import com.iab.omid.library.yospace.adsession.AdSessionContext;
import com.iab.omid.library.yospace.adsession.CreativeType;
import com.iab.omid.library.yospace.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.yospace.adsession.ImpressionType;
import com.iab.omid.library.yospace.adsession.Owner;
import com.iab.omid.library.yospace.adsession.Partner;
import com.iab.omid.library.yospace.adsession.VerificationScriptResource;
import com.iab.omid.library.yospace.adsession.media.InteractionType;
import com.iab.omid.library.yospace.adsession.media.MediaEvents;
import com.iab.omid.library.yospace.adsession.media.PlayerState;
import com.iab.omid.library.yospace.adsession.media.Position;
import com.iab.omid.library.yospace.adsession.media.VastProperties;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.AdVerification;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.AnalyticEventObserver;
import com.velnodex.admanagement.PlaybackEventHandler;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.TrackingErrors;
import com.velnodex.admanagement.VASTProperty;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one ad session at a time: mAdSession, mMediaEvents and mAdEvents are set together
 * in onAdvertStart and cleared together by cleanup.
 */
public class OMIDAdapter implements AnalyticEventObserver {

	/**
	 * Receives every message passed to raiseError, including messages raised during construction.
	 * raiseError calls it without a null check, so a non-null observer is required.
	 */
	public interface OmidAdapterErrorObserver
	{
		void onOmidSessionError(String message);
	}

	/**
	 * Partner name that init passes to Partner.createPartner.
	 */
	String mPartnerName = "velnodex";

	/**
	 * Text of the OM SDK JS service, read once in init and handed to every AdSessionContext built
	 * in onAdvertStart.
	 */
	String mOmidServiceContent = null;
	AdSession mAdSession = null;
	MediaEvents mMediaEvents = null;
	AdEvents mAdEvents = null;
	Partner mPartner = null;

	Context mContext;
	View mVideoView;
	/**
	 * Taken from OMIDProperties at construction and used only as the starting volume in
	 * MediaEvents.start; onPlayerVolumeChange forwards changes without updating it.
	 */
	float mPlayerVolume;
	/**
	 * Set between break start and break end, and read by getOmSdkPosition; null yields STANDALONE.
	 */
	AdBreak mCurrentAdbreak;
	boolean mValid;
	OmidAdapterErrorObserver mErrorObserver;
	/**
	 * Obstructions copied into each new ad session when an advert starts; the list is emptied when
	 * an advert ends.
	 */
	List<OMIDFriendlyObstruction> mFriendlyObstructions = new ArrayList<>();

	private OMIDAdapter(Context context, View videoView, OMIDProperties props, OmidAdapterErrorObserver errorObserver) {
		LogInstrumentation.d(getLogTag(), "Creating OM SDK Adapter");

		mContext = context;
		mVideoView = videoView;
		mPlayerVolume = props.getPlayerVolume();
		mErrorObserver = errorObserver;
		// init runs inside the constructor, so errors can reach the observer before the caller has
		// the adapter.
		mValid = init();

	}

	/**
	 * Returns null instead of an adapter whose OM SDK activation or JS loading failed.
	 */
	public static OMIDAdapter create(Context context, View videoView, OMIDProperties props, OmidAdapterErrorObserver errorObserver) {
		final OMIDAdapter adapter = new OMIDAdapter(context, videoView, props, errorObserver);
		if (adapter.isValid()) {
			return adapter;
		}
		return null;
	}

	private boolean isValid() {
		return mValid;
	}

	private boolean init()
    {

	    LogInstrumentation.i(getLogTag(), String.format("Velnodex Open Measurement Adapter for Android v%s ", "1.1.1"));

	    // Omid SDK initialisation
	    try
	    {
		    // Activation comes first, because the later partner, context and session calls depend
		    // on it. If it fails, init stops and returns false.
		    Omid.activate(mContext);
		    LogInstrumentation.d(getLogTag(), "Omid activated");
	    }
	    catch (Exception omidSdkException)
	    {
		    raiseError("Failed to initialise Omid:" + omidSdkException);
		    return false;
	    }

	    // Load the OM SDK JS service library
	    LogInstrumentation.d(getLogTag(), "Loading Omid JS library");
	    Resources res = mContext.getResources();
        // try-with-resources closes the raw resource stream on both success and IOException.
        try(InputStream omidJsServiceInputStream = res.openRawResource(R.raw.omsdk_v1))
	    {
		    // The buffer is sized from available(), and the string is built only from the
		    // byteCount bytes that read reported.
		    byte[] omidJsServiceContent = new byte[omidJsServiceInputStream.available()];
		    int byteCount = omidJsServiceInputStream.read(omidJsServiceContent);
		    mOmidServiceContent = new String(omidJsServiceContent, 0, byteCount, StandardCharsets.UTF_8);
		    LogInstrumentation.d(getLogTag(), "Service Content loaded, size " + mOmidServiceContent.length());
	    }
	    catch (IOException ioException)
	    {
	        raiseError("Omid JS library resource not found:" + ioException);
	        return false;
	    }

		// Create the OMID partner object
	    try
	    {
		    mPartner = Partner.createPartner(mPartnerName, "1.1.1");
		    LogInstrumentation.d(getLogTag(), "Created OM SDK Partner: " + mPartnerName);
	    }
	    catch (IllegalArgumentException partnerException)
	    {
	        raiseError("Failed to create OM SDK Partner:" + partnerException);
	    }

	    return true;
    }

	public void shutdown()
	{
		LogInstrumentation.d(getLogTag(), "Shutting down OM SDK Adapter");

		cleanup();
	}

	/**
	 * Stores the view for later sessions and registers it right away when a session is open.
	 * onAdvertStart calls this after creating the session for exactly that reason.
	 */
	public void setView(View videoView)
	{
		mVideoView = videoView;

		if (mAdSession != null) {
			LogInstrumentation.d(getLogTag(), "Setting view");
			mAdSession.registerAdView(videoView);
		}
	}

	/**
	 * Add an element to the list of friendly obstructions that will be registered
	 * with the OM SDK. These can be set at any time, but are only registered with
	 * the OM SDK for adverts which start *after* they have been set
	 *
	 * @param friendlyObstruction
	 */
	public void addFriendlyObstruction(OMIDFriendlyObstruction friendlyObstruction)
	{
		mFriendlyObstructions.add(friendlyObstruction);
	}

	/**
	 * Remove an element from the list of friendly obstructions that will be registered
	 * with the OM SDK. These can be set at any time, but are only registered in the OM
	 * SDK for adverts which start *after* they have been set
	 *
	 * @param obstruction
	 */
	public void removeFriendlyObstruction(View obstruction)
	{
		// Scans from the end and compares views by reference. Only the last matching entry is
		// removed, so if the same view was added twice, one entry stays.
		for(int index = mFriendlyObstructions.size() - 1; index >= 0; index--)
		{
			OMIDFriendlyObstruction friendlyObstruction = mFriendlyObstructions.get(index);
			if(friendlyObstruction.getObstruction() == obstruction)
			{
				mFriendlyObstructions.remove(index);
				break;
			}
		}
	}

	/**
	 * Removes all registered friendly obstructions
	 */
	public void removeAllFriendlyObstructions()
	{
		mFriendlyObstructions.clear();
	}

	/**
	 * Internal function to register friendly obstructions with the OM SDK
	 */
	private void registerFriendlyObstructionsWithAdSession()
	{
		// Called only from onAdvertStart, after the session exists, so obstructions added
		// mid-advert wait for the next advert.
		for (OMIDFriendlyObstruction obstruction : mFriendlyObstructions) {
			registerFriendlyObstruction(obstruction);
		}
	}

	/**
	 * Internal function to register a single friendly obstruction
	 *
	 * @param obstruction
	 */
	private void registerFriendlyObstruction(OMIDFriendlyObstruction obstruction)
	{
		if (mAdSession != null)
		{
			try
			{
				// The purpose is mapped by ordinal, so the adapter's purpose enum and
				// FriendlyObstructionPurpose must declare their constants in the same order.
				mAdSession.addFriendlyObstruction(obstruction.getObstruction(),
						FriendlyObstructionPurpose.values()[obstruction.getPurpose().ordinal()],
						obstruction.getReason());
			}
			catch (IllegalArgumentException ex)
			{
				// A rejected obstruction is reported, and the loop in
				// registerFriendlyObstructionsWithAdSession continues with the next one.
				raiseError("Unable to register FriendlyObstruction:" + ex);
			}
		}
	}

	public void onPlayerStateChange(OMIDAdapterTypes.OMIDPlayerState playerState)
	{
		LogInstrumentation.d(getLogTag(), "Received player state event: " + playerState.name());

		if (isInAdvert()) {
			// Maps by ordinal, so OMIDPlayerState must list its states in the same order as
			// PlayerState.
			mMediaEvents.playerStateChange(PlayerState.values()[playerState.ordinal()]);
			LogInstrumentation.d(getLogTag(), "Raised player state event: " + playerState.name());
		}

	}

	/**
	 * Handle player events
	 * @param playerEvent
	 */
	public void onPlayerEvent(PlaybackEventHandler.PlayerEvent playerEvent) {
		LogInstrumentation.d(getLogTag(), "Received player event: " + playerEvent.name());
		if(mAdSession != null) {
			// Only STALL and CONTINUE become buffer events. Every other event returns before the
			// "Raised" log line.
			switch (playerEvent) {
				case STALL:
					mMediaEvents.bufferStart();
					break;

				case CONTINUE:
					mMediaEvents.bufferFinish();
					break;

				default:
					return;
			}
			LogInstrumentation.d(getLogTag(), "Raised player event: " + playerEvent.name());
		}
	}

	public void onPlayerVolumeChange(float volume) {
		if (isInAdvert()) {
			mMediaEvents.volumeChange(volume);
		}
	}

	@Override
	public void onAnalyticUpdate(Session sessionModel)
	{
	}

	@Override
	public void onAdvertBreakStart(AdBreak advertBreak, Session sessionModel)
	{
		mCurrentAdbreak = advertBreak;
	}

	@Override
	public void onAdvertBreakEnd(Session sessionModel)
	{
		mCurrentAdbreak = null;
	}

	@Override
	public void onAdvertStart(Advert advert, Session sessionModel) {

		// Inactive and filler adverts get no session, so isInAdvert stays false and their later
		// events are ignored.
		if(!advert.isActive()) {
			LogInstrumentation.d(getLogTag(), "Advert is not active");
			return;
		}

		 if (advert.isFiller()) {
			LogInstrumentation.d(getLogTag(), "Advert is filler");
			return;
		}

		LogInstrumentation.d(getLogTag(), ">>>-> Advert start");

		final List<VerificationScriptResource> verificationScriptResourcesList = new ArrayList<>();

		List<AdVerification> verifications = advert.getAdVerifications();
		// Each verification without a usable OMID script is told it was not executed, with code 3.
		// Any usable ones are still measured.
		for (AdVerification verification : verifications) {

			VerificationScriptResource res = createVerificationScriptResource(verification);

			if (res != null) {
				verificationScriptResourcesList.add(res);
			}
			else {
				verification.onVerificationEvent("verificationNotExecuted", 3);
			}
		}

		// Without scripts no session is created, and every media and tracking event for this
		// advert is dropped.
		if (verificationScriptResourcesList.isEmpty()) {
			LogInstrumentation.d(getLogTag(), "No AdVerifications for OMID found");
			return;
		}

		AdSessionContext context;
		try {
			context = AdSessionContext.createNativeAdSessionContext(mPartner, mOmidServiceContent, verificationScriptResourcesList, null, "");
		}
		catch (IllegalArgumentException ie) {
			raiseError("AdSessionContext.createNativeAdSessionContext failed:" + ie);
			return;
		}

		AdSessionConfiguration configuration;
		try {
			// Video creative, impression counted when rendering begins, and native code owning
			// both impression and media events.
			configuration = AdSessionConfiguration.createAdSessionConfiguration(
					CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
		}
		catch (IllegalArgumentException ie) {
			raiseError("AdSessionConfiguration.createAdSessionConfiguration failed:" + ie);
			return;
		}

		try {
			// From here on, failures call cleanup, because a session may already exist and has to
			// be finished and cleared.
			mAdSession = AdSession.createAdSession(configuration, context);
		}
		catch (IllegalArgumentException ie) {
			raiseError("AdSession.createAdSession failed:" + ie);
			cleanup();
			return;
		}

		try {
			// MediaEvents and AdEvents must both exist before start, because loaded,
			// impressionOccurred and start are sent through them right after.
			mMediaEvents = MediaEvents.createMediaEvents(mAdSession);
		}
		catch (IllegalArgumentException|IllegalStateException ie) {
			raiseError("MediaEvents.createMediaEvents failed:" + ie);
			cleanup();
			return;
		}


		try {
			mAdEvents = AdEvents.createAdEvents(mAdSession);
		}
		catch (IllegalArgumentException|IllegalStateException ie) {
			raiseError("AdEvents.createAdEvents failed:" + ie);
			cleanup();
			return;
		}

		VastProperties vastProperties;

		try {
			// mAdSession is now non-null, so setView registers the view on the new session before
			// obstructions are added.
			setView(mVideoView);
			registerFriendlyObstructionsWithAdSession();
		} catch (IllegalArgumentException ie) {
			raiseError("AdSession.registerAdView failed:" + ie);
			cleanup();
			return;
		}


		LogInstrumentation.d(getLogTag(), "Starting AdSession");
		// The session has to be started before loaded and impression are sent.
		mAdSession.start();

		long advertSkipOffset = advert.getSkipOffset();
		// -1 marks a non-skippable advert. Any other offset is in milliseconds and becomes
		// seconds; for example, 5000 becomes 5.0f.
		if (advertSkipOffset == -1)
		{
			LogInstrumentation.d(getLogTag(), "Create VastProperties For Non-Skippable Media");
			// The true argument marks autoplay, and the position comes from the current ad break.
			vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, getOmSdkPosition(mCurrentAdbreak));
		} else {
			float advertSkipOffsetSecs = advertSkipOffset / 1000.f;
			LogInstrumentation.d(getLogTag(), "Create VastProperties For Skippable Media: " + advertSkipOffsetSecs);
			vastProperties = VastProperties.createVastPropertiesForSkippableMedia(advertSkipOffsetSecs, true, getOmSdkPosition(mCurrentAdbreak));
		}

		LogInstrumentation.d(getLogTag(), "Advert tracking event: loaded");
		// Sent in the order loaded, impression, then media start.
		mAdEvents.loaded(vastProperties);

		LogInstrumentation.d(getLogTag(), "Advert tracking event: impression");
		mAdEvents.impressionOccurred();

		// The duration is in milliseconds; for example, 15000 becomes 15.0f seconds for
		// MediaEvents.start.
		float advertDurationSecs = advert.getDuration() / 1000.f;

		LogInstrumentation.d(getLogTag(), "Advert tracking event: start(duration:" + advertDurationSecs + ")");
		mMediaEvents.start(advertDurationSecs, mPlayerVolume);

	}

	@Override
	public void onAdvertEnd(Session sessionModel)
	{
		// If we weren't in an advert then ignore the ending
		if(isInAdvert())
		{
			LogInstrumentation.d(getLogTag(), ">>>-> Advert end");

			mMediaEvents.complete();
			LogInstrumentation.d(getLogTag(), "Advert tracking event: complete");

			// cleanup finishes the session and clears the media and ad events, so later events are
			// ignored until the next advert starts.
			cleanup();

			LogInstrumentation.d(getLogTag(), "AdSession stopped");

			// Clear the obstruction list after each advert
			mFriendlyObstructions.clear();
		}
	}

	@Override
	public void onSessionError(SessionError sessionError, Session sessionModel)
	{

	}

	@Override
	public void onTrackingError(TrackingErrors.Error error, Session sessionModel)
	{
		LogInstrumentation.d(getLogTag(), "+++-> Tracking Error: " + error.toJsonString());
	}

	@Override
	public void onEarlyReturn(AdBreak advertBreak, Session sessionModel)
	{

	}

	@Override
	public void onTrackingEvent(String eventName, Session sessionModel)
	{
		// Tracking events arriving outside a measured advert are dropped before the name is even
		// looked up.
		if (!isInAdvert())
		{
			return;
		}

		int yoEvent;
		LogInstrumentation.d(getLogTag(), "Received tracking event: " + eventName);

		// Names are matched case-sensitively to an integer code. Any unknown name gets -1, which
		// falls into the default branch of the second switch and is ignored.
		switch (eventName)
		{
			case "adCollapse": yoEvent = 20; break;
			case "adExpand": yoEvent = 19; break;
			case "closeLinear": yoEvent = 12; break;
			case "complete": yoEvent = 6; break;
			case "firstQuartile": yoEvent = 0; break;
			case "loaded": yoEvent = 4; break;
			case "midpoint": yoEvent = 1; break;
			case "mute": yoEvent = 15; break;
			case "pause": yoEvent = 10; break;
			case "playerCollapse": yoEvent = 18; break;
			case "playerExpand": yoEvent = 17; break;
			case "progress": yoEvent = 3; break;
			case "resume": yoEvent = 11; break;
			case "rewind": yoEvent = 14; break;
			case "start": yoEvent = 5; break;
			case "skip": yoEvent = 7; break;
			case "thirdQuartile": yoEvent = 2; break;
			case "unmute": yoEvent = 16; break;

			// No enum definitions for the interaction events
			case "ClickTracking": yoEvent = 8; break;
			case "NonLinearClickTracking": yoEvent = 13; break;
			case "acceptInvitation": yoEvent = 9; break;

			default: yoEvent = -1; break;
		}

		// Only firstQuartile, midpoint, pause, resume, thirdQuartile, skip, ClickTracking and
		// acceptInvitation reach the OM SDK. Every other code returns before the "Raised" log
		// line.
		switch (yoEvent)
		{
			case 20: //adCollapse
			case 19: // adExpand
			case 12: // closeLinear
			case 6: // complete
			case 4: // loaded
				// Not raised here
				return;
			case 0: // firstQuartile
				mMediaEvents.firstQuartile();
				break;

			case 1: // midpoint
				mMediaEvents.midpoint();
				break;

			case 15: // mute
				return;

			case 10: // pause
				mMediaEvents.pause();
				break;

			case 18: // playerCollapse
			case 17: // playerExpand
			case 3: // progress
				return;

			case 16: // unmute
				return;

			case 11: // resume
				mMediaEvents.resume();
				break;

			case 5: // start
				return;

			case 2: // thirdQuartile
				mMediaEvents.thirdQuartile();
				break;

			case 7: // skip
				mMediaEvents.skipped();
				break;

			case 14: // rewind
				return;

			// Interaction events below here
			case 8: // ClickTracking
				mMediaEvents.adUserInteraction(InteractionType.CLICK);
				break;

			case 13: // NonLinearClickTracking
				return;

			case 9: // acceptInvitation
				mMediaEvents.adUserInteraction(InteractionType.INVITATION_ACCEPTED);
				break;

			default:
				return;
		}

		LogInstrumentation.d(getLogTag(), "Raised tracking event: " +  eventName);

	}

	/**
	 * Returns the value of the first JavaScriptResource whose attributes include apiFramework
	 * equal to "omid", or null if there is none. Both name and attribute checks are
	 * case-sensitive.
	 */
	private static String findOmidJavaScriptResourceUrl(List<VASTProperty> resources) {
		for (VASTProperty resource : resources)
		{
			if (resource.getName().equals("JavaScriptResource"))
			{
				Map<String, String> attrs = resource.getAttributes();
				for (Map.Entry<String, String> attr : attrs.entrySet())
				{
					if (attr.getKey().equals("apiFramework") &&  attr.getValue().equals("omid"))
					{
						return resource.getValue();
					}
				}
			}
		}

		return null;
	}

	private static VerificationScriptResource createVerificationScriptResource(AdVerification verification)
	{
		VerificationScriptResource result = null;

		try {
			String url = findOmidJavaScriptResourceUrl(verification.getResources());
			// A malformed URL is caught below, leaving result null, and onAdvertStart then reports
			// the verification as not executed.
			URL omJsUrl = new URL(url);
			String params = verification.getParameters();

			// Null or empty parameters use the version without parameters; the vendor is passed
			// only together with parameters.
			if (TextUtils.isEmpty(params)) {
				result = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(omJsUrl);
			} else {
				result = VerificationScriptResource.createVerificationScriptResourceWithParameters(verification.getVendor(), omJsUrl, params);
			}

			LogInstrumentation.d(getLogTag(), "Found AdVerification for OMID, url: " + url + " params: " + params);

		}
		catch (MalformedURLException e) {
			LogInstrumentation.w(getLogTag(), "Invalid resource URL: " + e);
		}

		return result;
	}

	/**
	 * Matches case-insensitively; for example, "PreRoll" gives PREROLL. A null break or any other
	 * text gives STANDALONE.
	 */
	private Position getOmSdkPosition(AdBreak ab) {
		if(ab == null) {
			return Position.STANDALONE;
		}
		if("preroll".equalsIgnoreCase(ab.getPosition())) {
			return Position.PREROLL;
		} else if("midroll".equalsIgnoreCase(ab.getPosition())) {
			return Position.MIDROLL;
		} else if("postroll".equalsIgnoreCase(ab.getPosition())) {
			return Position.POSTROLL;
		} else {
			return Position.STANDALONE;
		}
	}

	private void raiseError(String error)
	{
		LogInstrumentation.e(getLogTag(), error);
		// Every failure is both logged as an error and passed to the observer.
		mErrorObserver.onOmidSessionError(error);
	}

	private void cleanup() {
		// Finishes the session only when one exists. Calling it again just sets the already-null
		// fields to null.
		if (mAdSession != null) {
			mAdSession.finish();
			mAdSession = null;
		}

		mMediaEvents = null;
		mAdEvents = null;
	}

	private boolean isInAdvert()
	{
		// Both objects are required; each media or tracking event forwarder checks this before
		// touching mMediaEvents.
		return (mAdSession != null) && (mMediaEvents != null);
	}

	public static String getLogTag(int offset)
	{
		// Frame 0 is this method and frame 1 is its caller. An offset beyond the stack depth
		// throws ArrayIndexOutOfBoundsException.
		StackTraceElement[] ste = new Throwable().fillInStackTrace().getStackTrace();
		return "OpenMeasurement adapter:" + ste[offset].getFileName() + ":" + ste[offset].getMethodName() + ":" + ste[offset].getLineNumber();
	}

	public static String getLogTag()
	{
		// Get the name of the function that called this one
		return getLogTag(2);
	}

}
