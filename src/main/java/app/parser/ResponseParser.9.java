package app.parser;

import android.view.View;
import java.util.ArrayList;
import java.util.List;
import common.ListConstants;
import device.DeviceInfo;
import json.JsonFieldReader;
import logging.LogUtil;
import app.model.AccountRegistry;
import app.model.AnalyticsSettings;
import model.DeviceListResponse;
import app.model.ListBox;
import app.model.Quad;
import app.model.RadioStation;
import app.model.Record3;
import app.model.RegionInfo;
import app.model.SearchRequest;
import app.model.ServiceNameCache;
import app.search.AlertDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Turns JSON response strings into model objects and holds the drag callbacks of a view-dragging helper.
public abstract class ResponseParser {
	
	public static AlertDialogFragment dialog = null;

	public abstract boolean canCaptureView(View view, int pointerId);

	public void onViewCaptured(View capturedChild, int activePointerId) {
		
	}
	
	public void onEdgeDragStarted() {
		
	}
	
	public void onEdgeTouched(int edgeFlags, int pointerId) {
		
	}
	
	/**
	 * Both drag ranges default to 0 unless a subclass overrides them.
	 */
	public int verticalDragRange() {
		return 0;
	}
	
	public int horizontalDragRange(View child) {
		return 0;
	}
	
	public abstract int clampHorizontal(View child, int left);

	public abstract int clampVertical(View child, int top);

	public abstract void onPositionChanged(View m_DragView, int left, int top);

	public abstract void onReleased(View releasedChild, float xvel, float yvel);

	public abstract void onStateChanged(int state);
	
	public static ListBox parseTips(final String response)
	{
		
		ListBox ret = new ListBox();
		ret.values = new ArrayList<>();
		
		try
		{
			// Malformed JSON, or any section or page entry that is not an object, throws a
			// JSONException that the outer catch turns into a null result, so callers must handle
			// null.
			JSONObject jRoot = new JSONObject(response);
			
			// These root fields are read and discarded; a missing or mistyped one is ignored
			// rather than aborting the parse.
			try { jRoot.getInt("id"); } catch(final Exception err) {}
			
			try { jRoot.getLong("updated_at"); } catch(final Exception err) {}			
		
			try { jRoot.getString("lang"); } catch(final Exception err2) {}
			
			try { jRoot.getString("root_name"); } catch(final Exception err) {}
			
			JSONArray sections = null;
			
			// A missing "sections" array yields an empty list, not null.
			try { sections = jRoot.getJSONArray("sections"); } catch(final Exception err2) { sections = new JSONArray(); }
			
			final int nSections = sections.length();
			
			for(int nSection = 0; nSection < nSections; nSection++)
			{
				JSONObject jSection = sections.getJSONObject(nSection);
				
				RadioStation stat = new RadioStation();
				stat.tags = new ArrayList<>();
				
				String title = null;
				
				try { title = jSection.getString("title"); } catch(final Exception err1) {}
				
				// Fields are stored by position: title goes to name, description to frequency,
				// thumbnail to code and linkto to url.
				stat.name = title;
				
				String description = null;
				
				try { description = jSection.getString("description"); } catch(final Exception err2) {}
				
				stat.frequency = description;
				
				String thumbnail = null;
				
				try { thumbnail = jSection.getString("thumbnail"); } catch(final Exception err3) {}
				
				stat.code = thumbnail;
				
				String linkto = null;
				
				try { linkto = jSection.getString("linkto"); } catch(final Exception err5) {}
				
				stat.url = linkto;				
				
				JSONArray pages = null;
				
				// A section without "pages" keeps an empty tags list.
				try { pages = jSection.getJSONArray("pages"); } catch(final Exception err3) { pages = new JSONArray(); }
				
				final int nPages = pages.length();
				
				for(int nPage = 0; nPage < nPages; nPage++)
				{
					JSONObject jPage = pages.getJSONObject(nPage);
					
					String page_title = null;
					
					try { page_title = jPage.getString("title"); } catch(final Exception ignore) {}
					
					
					String page_description = null;
					
					try { page_description = jPage.getString("description"); } catch(final Exception ignore) {}
					
					String image = null;
					
					try { image = jPage.getString("image"); } catch(final Exception err3) {}
					
					String alt_image = null;
					
					try { alt_image = jPage.getString("alt_image"); } catch(final Exception err4) {}
					
					// The Quad holds title, description, image and alt_image in that order; any
					// missing key leaves that slot null.
					Quad page = new Quad();
					
					page.first = page_title;
					page.second = page_description;
					page.third = image;
					page.fourth = alt_image;
										
					stat.tags.add(page);
				}
				
				ret.values.add(stat);
			}
		}
		catch(final JSONException err5)
		{
			LogUtil.checkLogMessage("parseTips Exception " + err5.getMessage());
			// Only JSONException is mapped to null; other exceptions propagate.
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Root parse errors propagate as JSONException; absent am, fm and rds fields fall back to 0,
	 * false or null.
	 */
	public static SearchRequest parseRadioState(final String response) throws JSONException
	{
		JsonFieldReader jRoot = new JsonFieldReader(response);
		
		SearchRequest ret = new SearchRequest();
		
		ret.responseCode = jRoot.readInt("response_code");
		
		ret.band = jRoot.readString("band");
		ret.autoScan = jRoot.readBoolean("auto_scan");
		ret.autoPreset = jRoot.readBoolean("auto_preset");		
		
		JSONObject jAm = jRoot.readObject("am");
		
		int preset = 0;
		
		// Catching Exception also absorbs a NullPointerException, so a null jAm leaves the
		// defaults in place.
		try { preset = jAm.getInt("preset"); } catch(final Exception err1) {}
		
		ret.start.x = preset;
		
		int freq = 0;
		
		try { freq = jAm.getInt("freq"); } catch(final Exception err2) {}
		
		ret.start.y = freq;
		
		boolean tuned = false;
		
		try { tuned = jAm.getBoolean("tuned"); } catch(final Exception err12) {}
		
		ret.start.flag = tuned;
		
		JSONObject jFm = jRoot.readObject("fm");
		
		// preset, freq and tuned are reused for fm and must be reset here, or a missing fm key
		// would inherit the am value.
		preset = 0;
		
		try { preset = jFm.getInt("preset"); } catch(final Exception err1) {}
		
		ret.end.x = preset;
		
		freq = 0;
		
		try { freq = jFm.getInt("freq"); } catch(final Exception err2) {}
		
		ret.end.y = freq;
		
		tuned = false;
		
		try { tuned = jFm.getBoolean("tuned"); } catch(final Exception err12) {}
		
		ret.end.flag = tuned;
		
		// Only fm carries an audio mode; start.label is never set by this method.
		String audio_mode = null;
		
		try { audio_mode = jFm.getString("audio_mode"); } catch(final Exception err10) {}
		
		ret.end.label = audio_mode;
		
		JSONObject jRds = jRoot.readObject("rds");
		
		String program_type = null;
		
		try { program_type = jRds.getString("program_type"); } catch(final Exception err) {}
		
		ret.filter.first = program_type;
		
		String program_service = null;
		
		try { program_service = jRds.getString("program_service"); } catch(final Exception err) {}
		
		ret.filter.second = program_service;
		
		String radio_text_a = null;
		
		try { radio_text_a = jRds.getString("radio_text_a"); } catch(final Exception err1) {}
		
		ret.filter.third = radio_text_a;
		
		String radio_text_b = null;
		
		try { radio_text_b = jRds.getString("radio_text_b"); } catch(final Exception err1) {}
		
		ret.filter.fourth = radio_text_b;
		
		JsonFieldReader jDab = new JsonFieldReader(jRoot.readObject("dab"));
		
		ret.settings.preset = jDab.readInt("preset");
		ret.settings.id = jDab.readInt("id");
		ret.settings.status = jDab.readString("status");
		ret.settings.frequency = jDab.readInt("freq");
		ret.settings.category = jDab.readString("category");
		ret.settings.audioMode = jDab.readString("audio_mode");
		ret.settings.bitRate = jDab.readInt("bit_rate");
		ret.settings.quality = jDab.readInt("quality");
		ret.settings.tuneAid = jDab.readInt("tune_aid");
		ret.settings.offAir = jDab.readBoolean("off_air");
		ret.settings.dabPlus = jDab.readBoolean("dab_plus");
		ret.settings.programType = jDab.readString("program_type");
		ret.settings.channelLabel = jDab.readString("ch_label");
		ret.settings.serviceLabel = jDab.readString("service_label");
		ret.settings.dls = jDab.readString("dls");
		ret.settings.ensembleLabel = jDab.readString("ensemble_label");
		ret.settings.initialScanProgress = jDab.readInt("initial_scan_progress");
		ret.settings.totalStationNum = jDab.readInt("total_station_num");
		
		JsonFieldReader jHd = new JsonFieldReader(jRoot.readObject("hd_radio"));
		
		ret.sort.ascending = jHd.readBoolean("tuned");
		ret.sort.priority = jHd.readInt("program");
		// The station value is read and discarded.
		jHd.readString("station");
		ret.sort.first = jHd.readString("category");
		ret.sort.second = jHd.readString("title");
		ret.sort.third = jHd.readString("artist");
		ret.sort.fourth = jHd.readString("album");
			
		JSONArray jProgramList = jHd.readArray("program_list");
		
		int nCount = jProgramList.length();
		
		for(int n = 0; n < nCount; n++)
			ret.sort.codes.add(jProgramList.getInt(n));
		
		return ret;
	}
	
	public static ServiceNameCache parsePresetList2(final String content) throws JSONException
	{
		JSONObject jRoot = new JSONObject(content);
		
		ServiceNameCache ret = new ServiceNameCache();
		
		int response_code = 0;
		
		// A missing response_code is reported as 0.
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err1) {}
		
		ret.responseCode = response_code;
		
		JSONArray preset_info = null;
		
		try { preset_info = jRoot.getJSONArray("preset_info"); } catch(final Exception err2) { preset_info = new JSONArray(); }
		
		final int nCount = preset_info.length();
		
		for(int n = 0; n < nCount; n++)
		{
			// Each entry must be an object; otherwise the JSONException aborts the whole parse.
			JSONObject jInfo = preset_info.getJSONObject(n);

			String band = null;
			
			try { band = jInfo.getString("band"); } catch(final Exception err1) {}
			
			int number = 0;
			
			try { number = jInfo.getInt("number"); } catch(final Exception err2) {}
			
			int hd_program = 0;
			
			try { hd_program = jInfo.getInt("hd_program"); } catch(final Exception err2) {}
			
			String text = null;
			
			try { text = jInfo.getString("text"); } catch(final Exception err4) {}
			
			// Missing keys pass 0 for number and hd_program and null for band and text.
			ret.addEntry(number, hd_program, band, text);
		}
		
		JSONArray names = null;

		try { names = jRoot.getJSONArray("func_list"); } catch(final Exception err17) { names = new JSONArray(); }
		
		if(names != null)
		{
			final int nEntries = names.length();
			
			for(int nEntry = 0; nEntry < nEntries; nEntry++)
			{
				String entry = names.getString(nEntry);
				
				ret.names.add(entry);
			}
		}
		
		return ret;
	}

	// Returns the shared empty list for no elements and a single-element list for one.
	@SuppressWarnings("unchecked")
	public static <T> List<T> simplifyList(final List<T> list)
	{
		final int size = list.size();
		
		if(size == 0)
			return ListConstants.EMPTY;	
		
		else if (size == 1)
			return singletonList2(list.get(0));
		
		return list;

	}
	
	/**
	 * Only the first element of "data" is used; with a missing or empty array, second and third
	 * are never set.
	 */
	public static Record3 parseUserInfo(String response) throws JSONException
	{
		
		Record3 ret = null;

		JSONObject jRoot = new JSONObject(response);
		
		ret = new Record3();
		
		String status = null;
		
		try { status = jRoot.getString("status"); } catch(final Exception err29) {}

		ret.first = status;
		
		JSONArray data = null;
		
		try { data = jRoot.getJSONArray("data"); } catch(Exception ignore) { data = new JSONArray(); }
		
		if(data != null)
		{
			final int nEntries = data.length();
			
			if(nEntries > 0)
			{
				JSONObject jData = data.getJSONObject(0);
				
				JsonFieldReader jReader = new JsonFieldReader(jData);
				
				// userid goes to second and email to third; the remaining fields are read and
				// discarded.
				ret.second = jReader.readString("userid");
				ret.third = jReader.readString("email");
				
				jReader.readString("created");
				
				jReader.readString("emailverified");
				jReader.readString("hasinitiative");
				jReader.readString("canemail");
			}
		}
		
		return ret;
	}

	/**
	 * Services are added in array order. A non-object entry throws a JSONException and no registry
	 * is returned.
	 */
	public static AccountRegistry parseServiceList2(String content) throws JSONException
	{
		
		AccountRegistry ret = null;

		JSONObject jRoot = new JSONObject(content);
		
		ret = new AccountRegistry();
		
		int response_code = 0;
		
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err) {}

		ret.responseCode = response_code;
		
		JSONArray service_list = null;
		
		try { service_list = jRoot.getJSONArray("service_list"); } catch(Exception ignore) { service_list = new JSONArray(); }
		
		final int nCount = service_list.length();
		
		for(int n = 0; n < nCount; n++)
		{
			JsonFieldReader jReader = new JsonFieldReader(service_list.getJSONObject(n));
		
			String service_id = jReader.readString("id");
			
			boolean isRegistered = jReader.readBoolean("registered");
					
			String service_login_status = jReader.readString("login_status");
			
			String service_username = jReader.readString("username");
			
			String type = jReader.readString("type");
			
			int trial_time_left = jReader.readInt("trial_time_left");
			
			ret.addService(service_id, isRegistered, service_login_status, service_username, type, trial_time_left);
		}
		
		
		return ret;
	}
	
	/**
	 * Only the country of the first "data" element is kept; status and ip are read and discarded.
	 */
	public static RegionInfo parseIpInfo(String response) throws JSONException
	{
		
		RegionInfo ret = null;
		
		JSONObject jRoot = new JSONObject(response);
		
		ret = new RegionInfo();
		
		try { jRoot.getString("status"); } catch(final Exception err1) {}
		
		
		JSONArray data = null;
		
		try { data = jRoot.getJSONArray("data"); } catch(final Exception err2) { data = new JSONArray(); }
		
		if(data != null)
		{
			final int nEntries = data.length();
			
			if(nEntries > 0)
			{
				JSONObject jData = data.getJSONObject(0);
				
				try { jData.getString("ip"); } catch(final Exception err) {}
				
				String country = null;
				
				try { country = jData.getString("country"); } catch(final Exception err) {}
				
				ret.country = country;
			}
			
		}
		
		return ret;
	}

	/**
	 * Every field falls back to 0 or false when it is absent or of the wrong type; only an
	 * unparseable root throws.
	 */
	public static AnalyticsSettings parseConfirmation(String response) throws JSONException
	{
		AnalyticsSettings ret = null;
		
		JSONObject jRoot = new JSONObject(response);
		
		ret = new AnalyticsSettings();
		ret.confirmed = false;
		ret.sendPermission = false;
		int response_code = 0;
		
		try { response_code = jRoot.getInt("response_code"); } catch(final Exception err2412) {}		
		
		ret.responseCode = response_code;
		
		boolean confirmed = false;
		
		try { confirmed = jRoot.getBoolean("confirmed"); } catch(final Exception err2412) {}
		
		ret.confirmed = confirmed;
		
		boolean send_permission = false;
		
		try { send_permission = jRoot.getBoolean("send_permission"); } catch(final Exception err2412) {}
		
		ret.sendPermission = send_permission;
		
		return ret;
	}
	
	/**
	 * An empty or missing "data" array yields an empty device list.
	 */
	public static DeviceListResponse parseDeviceList2(String response) throws JSONException
	{

		DeviceListResponse ret = null;

		JSONObject jRoot = new JSONObject(response);

		ret = new DeviceListResponse();
		ret.devices = new ArrayList<>();

		String status = null;

		try
		{
			status = jRoot.getString("status");
		}
		catch (Exception err1)
		{
		}

		ret.status = status;

		JSONArray data = null;

		try
		{
			data = jRoot.getJSONArray("data");
		}
		catch (Exception ignore)
		{
			data = new JSONArray();
		}

		int count = data.length();

		for (int n = 0; n < count; n++)
		{
			// A non-object entry throws a JSONException out of this method, discarding devices
			// already parsed.
			JSONObject entry = data.getJSONObject(n);

			String device_status = null;

			try
			{
				device_status = entry.getString("status");
			}
			catch (Exception err1)
			{
			}

			String device_regid = null;

			try
			{
				device_regid = entry.getString("regid");
			}
			catch (Exception err1)
			{
			}

			String device_modelname = null;

			try
			{
				device_modelname = entry.getString("modelname");
			}
			catch (Exception err1)
			{
			}

			String device_systemid = null;

			try
			{
				device_systemid = entry.getString("systemid");
			}
			catch (Exception err1)
			{
			}

			String serialnumber = null;

			try
			{
				serialnumber = entry.getString("serialnumber");
			}
			catch (Exception err1)
			{
			}

			// Each DeviceInfo receives the enclosing response; missing fields are passed as null.
			ret.devices.add(new DeviceInfo(ret, device_status, device_regid, device_modelname, device_systemid, serialnumber));
		}

		return ret;
	}
}
