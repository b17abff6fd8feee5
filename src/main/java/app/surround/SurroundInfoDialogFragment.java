/*
 * Shows a read-only dialog with details about the current room and each speaker linked to it as
 * stereo partner, subwoofer or surround speaker. onCreateDialog inflates the layout and checks
 * that every required child view exists. It then stores the section containers and list views in
 * fields and wraps the inflated view in a Dialog. onStart calls populateInfo, which reads the
 * inherited currentZone and deviceManager state and fills one title/value list per section through
 * a SimpleAdapter, hiding any section whose option value is null. Raw status codes pass through
 * localizeStatus before display, and the back button dismisses the dialog through onClick.
 */
package app.surround;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalratix.av.musiccastcontroller.R;

import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.model.RoomInfo;
import app.model.GroupInfo;
import app.model.NetworkInfo2;
import app.model.StationInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.settings.Helpers;
import app.views.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every field is a view reference assigned in onCreateDialog and read in populateInfo, so
 * populateInfo can only work once onCreateDialog has filled them; the room data itself comes from
 * the inherited currentZone and deviceManager fields.
 */
public final class SurroundInfoDialogFragment extends ManagedFragment
  implements View.OnClickListener {

  /**
   * Main list of the current room; populateInfo gives it a new SimpleAdapter on every call,
   * whatever the room's roles.
   */
  public ListView masterList;
  /**
   * Each of these lists gets a new adapter only when its section's option value is non-null; when
   * the section is hidden, setAdapter is not called on it during that pass.
   */
  public ListView stereoPairList;
  public ListView subwooferList;
  public ListView surroundLeftList;
  public ListView surroundRightList;
  public ListView surroundLrList;

  /**
   * Containers of the optional sections; populateInfo switches these between VISIBLE and GONE and
   * never changes the visibility of the list views inside them.
   */
  public View stereoPairLayout;
  public View subwooferLayout;
  public View surroundLeftLayout;
  public View surroundRightLayout;
  public View surroundLrLayout;
  /**
   * Heading of the stereo-pair section; its text is set to the left or the right pair role string,
   * depending on which pair option supplied the partner address.
   */
  public TextView stereoPairSection;


  /**
   * Typed holder of the views found in onCreateDialog; this class reads only its root and
   * backButton, and looks the other fields up again from fragmentView.
   */
  public SurroundInfoBinding binding;

  /**
   * Maps a raw status code to its localized string with a switch over seven known codes. Any other
   * non-null code is returned unchanged, so "working" becomes the text_mcss_status_working string
   * while an unlisted code such as "abc" is shown as "abc". A null input yields the empty string,
   * so callers can put the result straight into a row or a concatenation.
   */
  public final String localizeStatus(String status) {											//Surround Status
    // A switch on a null String throws NullPointerException in Java, so null is handled in the
    // else branch before the switch is reached.
    if (status != null) {
      switch (status) {
        case "none":
          status = getString(R.string.text_mcss_status_none);
          // Each case checks the looked-up string before it becomes the return value; the seven
          // cases differ only in the resource they read.
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_none)");
          break;
        case "build_pending":
          status = getString(R.string.text_mcss_status_build_pending);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_build_pending)");
          break;
        case "deleting":
          status = getString(R.string.text_mcss_status_deleting);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_deleting)");
          break;
        case "building":
          status = getString(R.string.text_mcss_status_building);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_building)");
          break;
        case "working":
          status = getString(R.string.text_mcss_status_working);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_working)");
          break;
        case "losing":
          status = getString(R.string.text_mcss_status_losing);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_losing)");
          break;
        case "ch_overlap":
          status = getString(R.string.text_mcss_status_ch_overlap);
          Checks.checkNotNullValue(status, "getString(R.string.text_mcss_status_ch_overlap)");
          break;
      }
    } else {
      status = "";
    }
    return status;
  }


  /**
   * Rebuilds every section each time the fragment starts, so room data that changed while the
   * dialog was stopped is shown again when it returns. populateInfo uses the view fields assigned
   * in onCreateDialog.
   */
  @Override
  public final void onStart() {
    super.onStart();
    populateInfo();
  }

  /**
   * Fills the main list from currentZone, then each optional section, and ends by updating the
   * height of all six lists. Titles and values go into two parallel lists that are later zipped by
   * index into row maps. Every branch that adds a title therefore adds exactly one value, and a
   * missing piece of data becomes an empty string rather than a skipped row. For a linked speaker
   * that findClientByIp cannot find, the section still shows every title with empty values.
   */
  public final void populateInfo() {
    // One map per row, built only after all titles and values are known; titles and values stay
    // separate until then.
    List<HashMap<String, Object>> items = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    List<String> values = new ArrayList();

    titles.add(getString(R.string.text_room_name));
    // The room shown is the inherited currentZone, read again and checked before each use; the
    // first row is its label from getRoomLabel(false).
    RoomInfo currentZone1 = currentZone;
    Checks.checkNotNull(currentZone1);
    values.add(currentZone1.getRoomLabel(false));

    titles.add(getString(R.string.text_model_name));
    RoomInfo currentZone2 = currentZone;
    Checks.checkNotNull(currentZone2);
    // The model-name row uses the tag field of the room's modelInfo.
    StationInfo stationInfo1 = currentZone2.modelInfo;
    Checks.checkNotNull(stationInfo1);
    values.add(stationInfo1.tag);

    titles.add(getString(R.string.text_ip_address));
    RoomInfo currentZone3 = currentZone;
    Checks.checkNotNull(currentZone3);
    // The address row reads roomConfig, which must be non-null just like modelInfo.
    NetworkInfo2 networkInfo2 = currentZone3.roomConfig;
    Checks.checkNotNull(networkInfo2);
    values.add(networkInfo2.ipAddress);

    // The version row joins two fields of modelInfo: latitude rendered with the "%.2f" pattern,
    // then name in parentheses with blanks trimmed from both ends.
    titles.add(getString(R.string.text_system_version));
    StringBuilder sb = new StringBuilder();
    Object[] formatArgs = new Object[1];
    RoomInfo currentZone4 = currentZone;
    Checks.checkNotNull(currentZone4);
    StationInfo stationInfo2 = currentZone4.modelInfo;
    Checks.checkNotNull(stationInfo2);
    formatArgs[0] = stationInfo2.latitude;
    // The one-element argument array, the count 1 and the single placeholder in "%.2f" agree;
    // adding a placeholder would need all three changed together.
    Helpers.formatInto(formatArgs, 1, "%.2f", "format(format, *args)", sb);
    StringBuilder append = sb.append(" (");
    RoomInfo currentZone5 = currentZone;
    Checks.checkNotNull(currentZone5);
    StationInfo stationInfo3 = currentZone5.modelInfo;
    Checks.checkNotNull(stationInfo3);
    String netModuleVersion = stationInfo3.name;
    // Here name must be non-null. In the linked-speaker sections, the whole version row is
    // replaced by an empty string when the speaker is not found.
    Checks.checkNotNullValue(netModuleVersion, "mRoomInfo!!.deviceInfo!!.netmodule_version");
    // trim leading and trailing whitespace
    int end = netModuleVersion.length() - 1;
    // foundStart chooses which index the loop tests: first start moves forward past blank
    // characters, then end moves backward once a non-blank character has been seen.
    boolean foundStart = false;
    int start = 0;
    // For "  3.0 " start stops at 2, then end drops from 5 to 4 and stops, so subSequence(2, 5)
    // gives "3.0". An empty or all-blank name leaves start past end, giving empty parentheses.
    while (start <= end) {
      // A character counts as blank when Checks.compare against 32, the space code, is not
      // positive.
      boolean isSpace = Checks.compare(netModuleVersion.charAt(!foundStart ? start : end), 32) <= 0;
      if (foundStart) {
        if (!isSpace) {
          break;
        }
        end--;
      } else if (!isSpace) {
        foundStart = true;
      } else {
        start++;
      }
    }
    // For a trimmed name "3.0", the row reads as the formatted number, a space and "(3.0)".
    values.add(append.append(netModuleVersion.subSequence(start, end + 1).toString()).append(')').toString());

    // The status row falls back to the empty string at each missing link: no status object, no
    // detail, or a null detail.d. Only a non-null d is passed to localizeStatus.
    titles.add(getString(R.string.text_status));
    RoomInfo currentZone6 = currentZone;
    Checks.checkNotNull(currentZone6);
    if (currentZone6.status == null) {
      values.add("");
    } else {
      RoomInfo currentZone7 = currentZone;
      Checks.checkNotNull(currentZone7);
      GroupInfo groupInfo = currentZone7.status;
      Checks.checkNotNull(groupInfo);
      if (groupInfo.detail == null) {
        values.add("");
      } else {
        RoomInfo currentZone8 = currentZone;
        Checks.checkNotNull(currentZone8);
        GroupInfo groupInfo2 = currentZone8.status;
        Checks.checkNotNull(groupInfo2);
        // detail.d is cast to String before the null test, so a value of another type fails the
        // cast instead of taking the empty fallback.
        if (((String) groupInfo2.detail.d) == null) {
          values.add("");
        } else {
          RoomInfo currentZone9 = currentZone;
          Checks.checkNotNull(currentZone9);
          GroupInfo groupInfo3 = currentZone9.status;
          Checks.checkNotNull(groupInfo3);
          values.add(localizeStatus((String) groupInfo3.detail.d));
        }
      }
    }

    // The position row appears only for the two stereopair master roles tested with isRoleNamed.
    // Any other role adds neither a title nor a value, which keeps the two lists aligned.
    RoomInfo currentZone10 = currentZone;
    Checks.checkNotNull(currentZone10);
    if (currentZone10.isRoleNamed("master_stereopair_l")) {
      titles.add(getString(R.string.text_position));
      values.add(getString(R.string.text_left));
    } else {
      RoomInfo currentZone11 = currentZone;
      Checks.checkNotNull(currentZone11);
      if (currentZone11.isRoleNamed("master_stereopair_r")) {
        titles.add(getString(R.string.text_position));
        values.add(getString(R.string.text_right));
      }
    }


    // Each linked role whose option label is non-null adds one row: the option value, a " , "
    // separator and the localized label. For value v and label "working", the row reads "v , "
    // followed by the working status text, while an unlisted label is shown as it is.
    RoomInfo currentZone12 = currentZone;
    Checks.checkNotNull(currentZone12);
    if (currentZone12.getOptionLabel("slave_stereopair_l") != null) {
      titles.add(getString(R.string.text_mcss_role_slave_stereopair_l));

      RoomInfo currentZone13 = currentZone;
      Checks.checkNotNull(currentZone13);
      String slaveIp = currentZone13.getOptionValue("slave_stereopair_l");

      RoomInfo currentZone14 = currentZone;
      Checks.checkNotNull(currentZone14);
      values.add(slaveIp + " , " + localizeStatus(currentZone14.getOptionLabel("slave_stereopair_l")));

    }

    // Left and right pair rows are tested independently, so a room with both options set lists
    // both partners here even though only one stereo section is built below.
    RoomInfo currentZone15 = currentZone;
    Checks.checkNotNull(currentZone15);
    if (currentZone15.getOptionLabel("slave_stereopair_r") != null) {
      titles.add(getString(R.string.text_mcss_role_slave_stereopair_r));

      RoomInfo currentZone16 = currentZone;
      Checks.checkNotNull(currentZone16);
      String slaveIp = currentZone16.getOptionValue("slave_stereopair_r");

      RoomInfo currentZone17 = currentZone;
      Checks.checkNotNull(currentZone17);
      values.add(slaveIp + " , " + localizeStatus(currentZone17.getOptionLabel("slave_stereopair_r")));
    }

    // Rows for linked speakers come in the order pair left, pair right, surround lr, surround
    // left, surround right, subwoofer. The sections below follow a different order.
    RoomInfo currentZone18 = currentZone;
    Checks.checkNotNull(currentZone18);
    if (currentZone18.getOptionLabel("slave_surround_lr") != null) {
      titles.add(getString(R.string.text_surround_speaker));

      RoomInfo currentZone19 = currentZone;
      Checks.checkNotNull(currentZone19);
      String slaveIp = currentZone19.getOptionValue("slave_surround_lr");
      RoomInfo currentZone17 = currentZone;
      Checks.checkNotNull(currentZone17);
      values.add(slaveIp + " , " + localizeStatus(currentZone17.getOptionLabel("slave_surround_lr")));
    }

    RoomInfo currentZone20 = currentZone;
    Checks.checkNotNull(currentZone20);
    if (currentZone20.getOptionLabel("slave_surround_l") != null) {
      titles.add(getString(R.string.text_surround_left));


      RoomInfo currentZone19 = currentZone;
      Checks.checkNotNull(currentZone19);
      String slaveIp = currentZone19.getOptionValue("slave_surround_l");
      RoomInfo currentZone17 = currentZone;
      Checks.checkNotNull(currentZone17);
      values.add(slaveIp + " , " + localizeStatus(currentZone17.getOptionLabel("slave_surround_l")));
    }

    RoomInfo currentZone21 = currentZone;
    Checks.checkNotNull(currentZone21);
    if (currentZone21.getOptionLabel("slave_surround_r") != null) {
      titles.add(getString(R.string.text_surround_right));

      RoomInfo currentZone19 = currentZone;
      Checks.checkNotNull(currentZone19);
      String slaveIp = currentZone19.getOptionValue("slave_surround_r");
      RoomInfo currentZone17 = currentZone;
      Checks.checkNotNull(currentZone17);
      values.add(slaveIp + " , " + localizeStatus(currentZone17.getOptionLabel("slave_surround_r")));
    }

    RoomInfo currentZone22 = currentZone;
    Checks.checkNotNull(currentZone22);
    // The subwoofer row is added last, so it is the final row of the main list whenever its label
    // is set.
    if (currentZone22.getOptionLabel("slave_subwoofer") != null) {
      titles.add(getString(R.string.text_subwoofer));

      RoomInfo currentZone19 = currentZone;
      Checks.checkNotNull(currentZone19);
      String slaveIp = currentZone19.getOptionValue("slave_subwoofer");
      RoomInfo currentZone17 = currentZone;
      Checks.checkNotNull(currentZone17);
      values.add(slaveIp + " , " + localizeStatus(currentZone17.getOptionLabel("slave_subwoofer")));
    }


    // These two keys name the map entries and, when passed to SimpleAdapter, choose which entry
    // feeds which text view; their order must match the id array given to the adapter.
    String[] keys = new String[2];
    keys[0] = "title";
    keys[1] = "value";

    // titles and values have equal length at this point, so indexing values with a title index
    // stays in range; a branch that added only one of them would shift every later row.
    for (int i = 0, size = titles.size(); i < size; i++) {
      HashMap<String, Object> item = new HashMap<>();
      String titleKey = keys[0];
      Object title = titles.get(i);
      Checks.checkNotNullValue(title, "titles[i]");
      item.put(titleKey, title);
      String valueKey = keys[1];
      Object value = values.get(i);
      Checks.checkNotNullValue(value, "values[i]");
      item.put(valueKey, value);
      items.add(item);
    }

    // SimpleAdapter puts each map's "title" entry into text_aboutapp_1 and its "value" entry into
    // text_aboutapp_2 of a row_information row.
    SimpleAdapter adapter = new SimpleAdapter(getContext(), items, R.layout.row_information, keys,
      new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
    ListView listView = masterList;
    Checks.checkNotNull(listView);
    listView.setAdapter(adapter);


    // subZoneGroupName holds each section's option value in turn: subwoofer, then surround left,
    // surround right and surround lr. The stereo pair uses its own variables.
    String subZoneGroupName;

    RoomInfo currentZone23 = currentZone;
    Checks.checkNotNull(currentZone23);
    subZoneGroupName = currentZone23.getOptionValue("slave_subwoofer");
    // Whether the section is shown depends on getOptionValue, whereas the main-list row above
    // depends on getOptionLabel.
    if (subZoneGroupName != null) {
      View view = subwooferLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.VISIBLE);

      List<HashMap<String, Object>> items2 = new ArrayList<>();
      List<String> titles2 = new ArrayList<>();
      List<String> values2 = new ArrayList<>();

      DeviceCommander deviceController = this.deviceManager;
      Checks.checkNotNull(deviceController);
      // The option value is the lookup key passed to findClientByIp. A null result still leaves
      // the section visible, with its titles and empty values.
      RoomInfo NewZone = deviceController.findClientByIp(subZoneGroupName);


      // A linked speaker's section repeats the main list's first four rows for that speaker and
      // adds a master-address row, five rows in all.
      titles2.add(getString(R.string.text_room_name));
      if (NewZone != null) {
        values2.add(NewZone.getRoomLabel(false));
      } else {
        values2.add("");
      }

      titles2.add(getString(R.string.text_model_name));
      if (NewZone != null) {
        StationInfo stationInfo5 = NewZone.modelInfo;
        Checks.checkNotNull(stationInfo5);
        // The linked speaker's modelInfo must be non-null once the speaker is found; only a
        // missing speaker takes the empty fallback.
        values2.add(stationInfo5.tag);
      } else {
        values2.add("");
      }

      titles2.add(getString(R.string.text_ip_address));
      if (NewZone != null) {
        NetworkInfo2 networkInfo3 = NewZone.roomConfig;
        Checks.checkNotNull(networkInfo3);
        values2.add(networkInfo3.ipAddress);
      } else {
        values2.add("");
      }

      titles2.add(getString(R.string.text_system_version));
      // Same format as the main version row, number then trimmed name in parentheses, built from
      // the linked speaker's own modelInfo.
      if (NewZone != null) {
        StringBuilder stringBuilder = new StringBuilder();
        Object[] slaveFormatArgs = new Object[1];
        StationInfo stationInfo = NewZone.modelInfo;
        Checks.checkNotNull(stationInfo);
        slaveFormatArgs[0] = stationInfo.latitude;
        Helpers.formatInto(slaveFormatArgs, 1, "%.2f", "format(format, *args)", stringBuilder);
        StringBuilder versionText = stringBuilder.append(" (");
        StationInfo stationInfo5 = NewZone.modelInfo;
        Checks.checkNotNull(stationInfo5);
        String slaveVersion = stationInfo5.name;
        Checks.checkNotNullValue(slaveVersion, "slaveInfo.deviceInfo!!.netmodule_version");
        // trim leading and trailing whitespace
        int slaveEnd = slaveVersion.length() - 1;
        boolean slaveFoundStart = false;
        int slaveStart = 0;
        while (slaveStart <= slaveEnd) {
          boolean slaveIsSpace = Checks.compare(slaveVersion.charAt(!slaveFoundStart ? slaveStart : slaveEnd), 32) <= 0;
          if (slaveFoundStart) {
            if (!slaveIsSpace) {
              break;
            }
            slaveEnd--;
          } else if (!slaveIsSpace) {
            slaveFoundStart = true;
          } else {
            slaveStart++;
          }
        }
        values2.add(versionText.append(slaveVersion.subSequence(slaveStart, slaveEnd + 1).toString()).append(')').toString());

      } else {
        values2.add("");
      }

      titles2.add(getString(R.string.text_mcss_master_ip_address));
      // The master address comes from the linked speaker's getDefaultOption. It is shown only when
      // the speaker was found and that value is non-null; otherwise the row keeps its title with
      // an empty value.
      if (NewZone != null ? (NewZone.getDefaultOption() != null) : false) {
        String masterIp = NewZone.getDefaultOption();
        Checks.checkNotNull(masterIp);
        values2.add(masterIp);
      } else {
        values2.add("");
      }
      // Same keys and same row layout as the main list, so every section's rows look alike.
      String[] keys2 = {"title", "value"};

      int size2 = titles2.size();

      for (int index = 0; index < size2; index++) {
        HashMap<String, Object> item = new HashMap<>();
        String titleKey = keys2[0];
        Object title = titles2.get(index);
        Checks.checkNotNullValue(title, "titles[i]");
        item.put(titleKey, title);
        String valueKey = keys2[1];
        Object value = values2.get(index);
        Checks.checkNotNullValue(value, "values[i]");
        item.put(valueKey, value);
        items2.add(item);
      }
      // The adapter is set only while the section is visible; the else branch only hides the
      // container.
      SimpleAdapter adapter2 = new SimpleAdapter(getContext(), items2, R.layout.row_information, keys2, new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
      ListView listView2 = subwooferList;
      Checks.checkNotNull(listView2);
      listView2.setAdapter(adapter2);
    } else {
      // With no subwoofer option value the whole container is removed from layout, including its
      // heading and list.
      View view6 = subwooferLayout;
      Checks.checkNotNull(view6);
      view6.setVisibility(View.GONE);
    }


    // When both pair options are set, the left one wins: the left address and the left heading are
    // used, and the right partner gets no section of its own. For example, left = a and right = b
    // gives a; left null and right = b gives b; both null hides the section.
    RoomInfo currentZone24 = currentZone;
    Checks.checkNotNull(currentZone24);
    String stereoLeftIp = currentZone24.getOptionValue("slave_stereopair_l");

    RoomInfo currentZone25 = currentZone;
    Checks.checkNotNull(currentZone25);
    String stereoPairIp = currentZone25.getOptionValue("slave_stereopair_r");
    if (stereoLeftIp != null) {
      stereoPairIp = stereoLeftIp;
    } else if (stereoPairIp == null) {
      stereoPairIp = null;
    }

    if (stereoPairIp != null) {
      View view = stereoPairLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.VISIBLE);

      // The heading choice tests stereoLeftIp, the same condition that chose the address, so
      // heading and data always refer to the same partner.
      if (stereoLeftIp != null) {
        TextView textView = stereoPairSection;
        Checks.checkNotNull(textView);
        textView.setText(R.string.text_mcss_role_slave_stereopair_l);
      } else {
        TextView textView = stereoPairSection;
        Checks.checkNotNull(textView);
        textView.setText(R.string.text_mcss_role_slave_stereopair_r);
      }

      List<HashMap<String, Object>> items3 = new ArrayList<>();
      List<String> titles3 = new ArrayList<>();
      List<String> values3 = new ArrayList<>();

      DeviceCommander deviceController = this.deviceManager;
      Checks.checkNotNull(deviceController);
      // Same lookup as the subwoofer section; a missing partner still leaves the section visible
      // with empty values.
      RoomInfo NewZone2 = deviceController.findClientByIp(stereoPairIp);


      titles3.add(getString(R.string.text_room_name));
      if (NewZone2 != null) {
        values3.add(NewZone2.getRoomLabel(false));
      } else {
        values3.add("");
      }

      titles3.add(getString(R.string.text_model_name));
      if (NewZone2 != null) {
        StationInfo stationInfo5 = NewZone2.modelInfo;
        Checks.checkNotNull(stationInfo5);
        values3.add(stationInfo5.tag);
      } else {
        values3.add("");
      }

      titles3.add(getString(R.string.text_ip_address));
      if (NewZone2 != null) {
        NetworkInfo2 networkInfo3 = NewZone2.roomConfig;
        Checks.checkNotNull(networkInfo3);
        values3.add(networkInfo3.ipAddress);
      } else {
        values3.add("");
      }

      // Version row for the pair partner, formatted and trimmed exactly as for the room itself.
      titles3.add(getString(R.string.text_system_version));
      if (NewZone2 != null) {
        StringBuilder stringBuilder = new StringBuilder();
        Object[] slaveFormatArgs = new Object[1];
        StationInfo stationInfo = NewZone2.modelInfo;
        Checks.checkNotNull(stationInfo);
        slaveFormatArgs[0] = stationInfo.latitude;
        Helpers.formatInto(slaveFormatArgs, 1, "%.2f", "format(format, *args)", stringBuilder);
        StringBuilder versionText = stringBuilder.append(" (");
        StationInfo stationInfo5 = NewZone2.modelInfo;
        Checks.checkNotNull(stationInfo5);
        String slaveVersion = stationInfo5.name;
        Checks.checkNotNullValue(slaveVersion, "slaveInfo.deviceInfo!!.netmodule_version");
        // trim leading and trailing whitespace
        int slaveEnd = slaveVersion.length() - 1;
        boolean slaveFoundStart = false;
        int slaveStart = 0;
        while (slaveStart <= slaveEnd) {
          boolean slaveIsSpace = Checks.compare(slaveVersion.charAt(!slaveFoundStart ? slaveStart : slaveEnd), 32) <= 0;
          if (slaveFoundStart) {
            if (!slaveIsSpace) {
              break;
            }
            slaveEnd--;
          } else if (!slaveIsSpace) {
            slaveFoundStart = true;
          } else {
            slaveStart++;
          }
        }
        values3.add(versionText.append(slaveVersion.subSequence(slaveStart, slaveEnd + 1).toString()).append(')').toString());

      } else {
        values3.add("");
      }

      titles3.add(getString(R.string.text_mcss_master_ip_address));
      // Master-address row for the pair partner, empty when the partner is missing or has no
      // default option.
      if (NewZone2 != null ? (NewZone2.getDefaultOption() != null) : false) {
        String masterIp = NewZone2.getDefaultOption();
        Checks.checkNotNull(masterIp);
        values3.add(masterIp);
      } else {
        values3.add("");
      }
      String[] keys3 = {"title", "value"};

      int size3 = titles3.size();

      for (int index = 0; index < size3; index++) {
        HashMap<String, Object> item = new HashMap<>();
        String titleKey = keys3[0];
        Object title = titles3.get(index);
        Checks.checkNotNullValue(title, "titles[i]");
        item.put(titleKey, title);
        String valueKey = keys3[1];
        Object value = values3.get(index);
        Checks.checkNotNullValue(value, "values[i]");
        item.put(valueKey, value);
        items3.add(item);
      }
      // Five rows for the pair partner, in the same order as in every other linked-speaker
      // section.
      SimpleAdapter adapter3 = new SimpleAdapter(getContext(), items3, R.layout.row_information, keys3, new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
      ListView listView3 = stereoPairList;
      Checks.checkNotNull(listView3);
      listView3.setAdapter(adapter3);

    } else {
      View view = stereoPairLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.GONE);
    }



    // The surround-left section follows the same pattern as the subwoofer one, keyed on the
    // slave_surround_l option value.
    RoomInfo currentZone26 = currentZone;
    Checks.checkNotNull(currentZone26);
    subZoneGroupName = currentZone26.getOptionValue("slave_surround_l");
    if (subZoneGroupName != null) {
      View view = surroundLeftLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.VISIBLE);

      List<HashMap<String, Object>> items4 = new ArrayList<>();
      List<String> titles4 = new ArrayList<>();
      List<String> values4 = new ArrayList<>();

      DeviceCommander deviceController = this.deviceManager;
      Checks.checkNotNull(deviceController);
      RoomInfo NewZone3 = deviceController.findClientByIp(subZoneGroupName);


      titles4.add(getString(R.string.text_room_name));
      if (NewZone3 != null) {
        values4.add(NewZone3.getRoomLabel(false));
      } else {
        values4.add("");
      }

      titles4.add(getString(R.string.text_model_name));
      if (NewZone3 != null) {
        StationInfo stationInfo5 = NewZone3.modelInfo;
        Checks.checkNotNull(stationInfo5);
        values4.add(stationInfo5.tag);
      } else {
        values4.add("");
      }

      titles4.add(getString(R.string.text_ip_address));
      if (NewZone3 != null) {
        NetworkInfo2 networkInfo3 = NewZone3.roomConfig;
        Checks.checkNotNull(networkInfo3);
        values4.add(networkInfo3.ipAddress);
      } else {
        values4.add("");
      }

      titles4.add(getString(R.string.text_system_version));
      // Version row for the left surround speaker, with the same trimming as above.
      if (NewZone3 != null) {
        StringBuilder stringBuilder = new StringBuilder();
        Object[] slaveFormatArgs = new Object[1];
        StationInfo stationInfo = NewZone3.modelInfo;
        Checks.checkNotNull(stationInfo);
        slaveFormatArgs[0] = stationInfo.latitude;
        Helpers.formatInto(slaveFormatArgs, 1, "%.2f", "format(format, *args)", stringBuilder);
        StringBuilder versionText = stringBuilder.append(" (");
        StationInfo stationInfo5 = NewZone3.modelInfo;
        Checks.checkNotNull(stationInfo5);
        String slaveVersion = stationInfo5.name;
        Checks.checkNotNullValue(slaveVersion, "slaveInfo.deviceInfo!!.netmodule_version");
        // trim leading and trailing whitespace
        int slaveEnd = slaveVersion.length() - 1;
        boolean slaveFoundStart = false;
        int slaveStart = 0;
        while (slaveStart <= slaveEnd) {
          boolean slaveIsSpace = Checks.compare(slaveVersion.charAt(!slaveFoundStart ? slaveStart : slaveEnd), 32) <= 0;
          if (slaveFoundStart) {
            if (!slaveIsSpace) {
              break;
            }
            slaveEnd--;
          } else if (!slaveIsSpace) {
            slaveFoundStart = true;
          } else {
            slaveStart++;
          }
        }
        values4.add(versionText.append(slaveVersion.subSequence(slaveStart, slaveEnd + 1).toString()).append(')').toString());

      } else {
        values4.add("");
      }

      titles4.add(getString(R.string.text_mcss_master_ip_address));
      if (NewZone3 != null ? (NewZone3.getDefaultOption() != null) : false) {
        String masterIp = NewZone3.getDefaultOption();
        Checks.checkNotNull(masterIp);
        values4.add(masterIp);
      } else {
        values4.add("");
      }
      String[] keys4 = {"title", "value"};

      int size4 = titles4.size();

      for (int index = 0; index < size4; index++) {
        HashMap<String, Object> item = new HashMap<>();
        String titleKey = keys4[0];
        Object title = titles4.get(index);
        Checks.checkNotNullValue(title, "titles[i]");
        item.put(titleKey, title);
        String valueKey = keys4[1];
        Object value = values4.get(index);
        Checks.checkNotNullValue(value, "values[i]");
        item.put(valueKey, value);
        items4.add(item);
      }
      SimpleAdapter adapter4 = new SimpleAdapter(getContext(), items4, R.layout.row_information, keys4, new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
      ListView listView4 = surroundLeftList;
      Checks.checkNotNull(listView4);
      listView4.setAdapter(adapter4);
    } else {
      View view = surroundLeftLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.GONE);
    }


    // The surround-right section follows the same pattern, keyed on the slave_surround_r option
    // value.
    RoomInfo currentZone27 = currentZone;
    Checks.checkNotNull(currentZone27);
    subZoneGroupName = currentZone27.getOptionValue("slave_surround_r");
    if (subZoneGroupName != null) {
      View view = surroundRightLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.VISIBLE);

      List<HashMap<String, Object>> items5 = new ArrayList<>();
      List<String> titles5 = new ArrayList<>();
      List<String> values5 = new ArrayList<>();

      DeviceCommander deviceController = this.deviceManager;
      Checks.checkNotNull(deviceController);
      RoomInfo NewZone4 = deviceController.findClientByIp(subZoneGroupName);


      titles5.add(getString(R.string.text_room_name));
      if (NewZone4 != null) {
        values5.add(NewZone4.getRoomLabel(false));
      } else {
        values5.add("");
      }

      titles5.add(getString(R.string.text_model_name));
      if (NewZone4 != null) {
        StationInfo stationInfo5 = NewZone4.modelInfo;
        Checks.checkNotNull(stationInfo5);
        values5.add(stationInfo5.tag);
      } else {
        values5.add("");
      }

      titles5.add(getString(R.string.text_ip_address));
      if (NewZone4 != null) {
        NetworkInfo2 networkInfo3 = NewZone4.roomConfig;
        Checks.checkNotNull(networkInfo3);
        values5.add(networkInfo3.ipAddress);
      } else {
        values5.add("");
      }

      titles5.add(getString(R.string.text_system_version));
      // Version row for the right surround speaker, with the same trimming as above.
      if (NewZone4 != null) {
        StringBuilder stringBuilder = new StringBuilder();
        Object[] slaveFormatArgs = new Object[1];
        StationInfo stationInfo = NewZone4.modelInfo;
        Checks.checkNotNull(stationInfo);
        slaveFormatArgs[0] = stationInfo.latitude;
        Helpers.formatInto(slaveFormatArgs, 1, "%.2f", "format(format, *args)", stringBuilder);
        StringBuilder versionText = stringBuilder.append(" (");
        StationInfo stationInfo5 = NewZone4.modelInfo;
        Checks.checkNotNull(stationInfo5);
        String slaveVersion = stationInfo5.name;
        Checks.checkNotNullValue(slaveVersion, "slaveInfo.deviceInfo!!.netmodule_version");
        // trim leading and trailing whitespace
        int slaveEnd = slaveVersion.length() - 1;
        boolean slaveFoundStart = false;
        int slaveStart = 0;
        while (slaveStart <= slaveEnd) {
          boolean slaveIsSpace = Checks.compare(slaveVersion.charAt(!slaveFoundStart ? slaveStart : slaveEnd), 32) <= 0;
          if (slaveFoundStart) {
            if (!slaveIsSpace) {
              break;
            }
            slaveEnd--;
          } else if (!slaveIsSpace) {
            slaveFoundStart = true;
          } else {
            slaveStart++;
          }
        }
        values5.add(versionText.append(slaveVersion.subSequence(slaveStart, slaveEnd + 1).toString()).append(')').toString());

      } else {
        values5.add("");
      }

      titles5.add(getString(R.string.text_mcss_master_ip_address));
      if (NewZone4 != null ? (NewZone4.getDefaultOption() != null) : false) {
        String masterIp = NewZone4.getDefaultOption();
        Checks.checkNotNull(masterIp);
        values5.add(masterIp);
      } else {
        values5.add("");
      }
      String[] keys5 = {"title", "value"};

      int size5 = titles5.size();

      for (int index = 0; index < size5; index++) {
        HashMap<String, Object> item5 = new HashMap<>();
        String titleKey = keys5[0];
        Object title = titles5.get(index);
        Checks.checkNotNullValue(title, "titles[i]");
        item5.put(titleKey, title);
        String valueKey = keys5[1];
        Object value = values5.get(index);
        Checks.checkNotNullValue(value, "values[i]");
        item5.put(valueKey, value);
        items5.add(item5);
      }
      SimpleAdapter adapter5 = new SimpleAdapter(getContext(), items5, R.layout.row_information, keys5, new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
      ListView listView5 = surroundRightList;
      Checks.checkNotNull(listView5);
      listView5.setAdapter(adapter5);
    } else {
      View view = surroundRightLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.GONE);
    }


    // The surround lr section follows the same pattern, keyed on the slave_surround_lr option
    // value.
    RoomInfo currentZone28 = currentZone;
    Checks.checkNotNull(currentZone28);
    subZoneGroupName = currentZone28.getOptionValue("slave_surround_lr");
    if (subZoneGroupName != null) {
      View view = surroundLrLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.VISIBLE);

      List<HashMap<String, Object>> items6 = new ArrayList<>();
      List<String> titles6 = new ArrayList<>();
      List<String> values6 = new ArrayList<>();

      DeviceCommander deviceController = this.deviceManager;
      Checks.checkNotNull(deviceController);
      RoomInfo NewZone5 = deviceController.findClientByIp(subZoneGroupName);


      titles6.add(getString(R.string.text_room_name));
      if (NewZone5 != null) {
        values6.add(NewZone5.getRoomLabel(false));
      } else {
        values6.add("");
      }

      titles6.add(getString(R.string.text_model_name));
      if (NewZone5 != null) {
        StationInfo stationInfo5 = NewZone5.modelInfo;
        Checks.checkNotNull(stationInfo5);
        values6.add(stationInfo5.tag);
      } else {
        values6.add("");
      }

      titles6.add(getString(R.string.text_ip_address));
      if (NewZone5 != null) {
        NetworkInfo2 networkInfo3 = NewZone5.roomConfig;
        Checks.checkNotNull(networkInfo3);
        values6.add(networkInfo3.ipAddress);
      } else {
        values6.add("");
      }

      titles6.add(getString(R.string.text_system_version));
      // Version row for the surround lr speaker, with the same trimming as above.
      if (NewZone5 != null) {
        StringBuilder stringBuilder = new StringBuilder();
        Object[] slaveFormatArgs = new Object[1];
        StationInfo stationInfo = NewZone5.modelInfo;
        Checks.checkNotNull(stationInfo);
        slaveFormatArgs[0] = stationInfo.latitude;
        Helpers.formatInto(slaveFormatArgs, 1, "%.2f", "format(format, *args)", stringBuilder);
        StringBuilder versionText = stringBuilder.append(" (");
        StationInfo stationInfo5 = NewZone5.modelInfo;
        Checks.checkNotNull(stationInfo5);
        String slaveVersion = stationInfo5.name;
        Checks.checkNotNullValue(slaveVersion, "slaveInfo.deviceInfo!!.netmodule_version");
        // trim leading and trailing whitespace
        int slaveEnd = slaveVersion.length() - 1;
        boolean slaveFoundStart = false;
        int slaveStart = 0;
        while (slaveStart <= slaveEnd) {
          boolean slaveIsSpace = Checks.compare(slaveVersion.charAt(!slaveFoundStart ? slaveStart : slaveEnd), 32) <= 0;
          if (slaveFoundStart) {
            if (!slaveIsSpace) {
              break;
            }
            slaveEnd--;
          } else if (!slaveIsSpace) {
            slaveFoundStart = true;
          } else {
            slaveStart++;
          }
        }
        values6.add(versionText.append(slaveVersion.subSequence(slaveStart, slaveEnd + 1).toString()).append(')').toString());

      } else {
        values6.add("");
      }

      titles6.add(getString(R.string.text_mcss_master_ip_address));
      if (NewZone5 != null ? (NewZone5.getDefaultOption() != null) : false) {
        String masterIp = NewZone5.getDefaultOption();
        Checks.checkNotNull(masterIp);
        values6.add(masterIp);
      } else {
        values6.add("");
      }
      String[] keys6 = {"title", "value"};

      int size6 = titles6.size();

      for (int index = 0; index < size6; index++) {
        HashMap<String, Object> item6 = new HashMap<>();
        String titleKey = keys6[0];
        Object title = titles6.get(index);
        Checks.checkNotNullValue(title, "titles[i]");
        item6.put(titleKey, title);
        String valueKey = keys6[1];
        Object value = values6.get(index);
        Checks.checkNotNullValue(value, "values[i]");
        item6.put(valueKey, value);
        items6.add(item6);
      }
      SimpleAdapter adapter6 = new SimpleAdapter(getContext(), items6, R.layout.row_information, keys6, new int[]{R.id.text_aboutapp_1, R.id.text_aboutapp_2});
      ListView listView6 = surroundLrList;
      Checks.checkNotNull(listView6);
      listView6.setAdapter(adapter6);
    } else {
      View view = surroundLrLayout;
      Checks.checkNotNull(view);
      view.setVisibility(View.GONE);
    }


    // Heights are refreshed for all six lists, hidden ones included, after every adapter above has
    // been assigned.
    ListView masterListView = masterList;
    Checks.checkNotNull(masterListView);
    Checks.updateListHeight(masterListView);

    ListView listView2 = stereoPairList;
    Checks.checkNotNull(listView2);
    Checks.updateListHeight(listView2);

    ListView listView3 = subwooferList;
    Checks.checkNotNull(listView3);
    Checks.updateListHeight(listView3);

    ListView listView4 = surroundLeftList;
    Checks.checkNotNull(listView4);
    Checks.updateListHeight(listView4);

    ListView listView5 = surroundRightList;
    Checks.checkNotNull(listView5);
    Checks.updateListHeight(listView5);

    ListView listView6 = surroundLrList;
    Checks.checkNotNull(listView6);
    Checks.updateListHeight(listView6);


  }

  @Override
  public final void onPause() {
    // Nothing else happens on pause.
    super.onPause();
  }

  @Override
  public final void onStop() {
    // Nothing else happens on stop.
    super.onStop();
  }

  /**
   * Called for clicks on any view this fragment is registered on; the id test ensures only the
   * back button closes the dialog.
   */
  @Override
  public final void onClick(View view) {
    // The view is checked as the parameter named v before its id is read.
    Checks.checkNotNullParameter(view, "v");
    if (view.getId() == R.id.btn_back) {
      dismiss();
    }
  }

  /**
   * Inflates fragment_mc_surround_info without a parent and looks up each required child in a
   * fixed order; the first missing one ends the method with a NullPointerException naming its
   * resource. When all are present, it builds the binding, fills this class's view fields and
   * makes each list's selector transparent. It then returns a Dialog in PanelDialogTheme that
   * shows the inflated view.
   */
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
    Checks.checkNotNullValue(layoutInflater, "requireActivity().layoutInflater");
    // With a null parent and attachToRoot false, inflate returns the layout's own root, which is
    // later cast to LinearLayout for the binding.
    View inflate = layoutInflater.inflate(R.layout.fragment_mc_surround_info, null, false);

    // i holds the id of the view being checked; each failing branch below stores the id that was
    // missing, and the final throw turns it into a resource name. For example, a layout without
    // listView_subwoofer ends with a message naming that id.
    int i = R.id.btn_back;
    LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildView(inflate, R.id.btn_back);
    if (linearLayout != null) {
      i = R.id.layout_setting_header;
      // The header frame, the subwoofer list and the surround-right list are only checked for
      // presence; none of them is passed to the binding.
      if ((FrameLayout) ViewFinder.findChildView(inflate, R.id.layout_setting_header) != null) {
        i = R.id.layout_stereo_pair;

        LinearLayout stereoPairLayout= (LinearLayout) ViewFinder.findChildView(inflate, R.id.layout_stereo_pair);
        if (stereoPairLayout != null) {
          LinearLayout subwooferLayout = (LinearLayout) ViewFinder.findChildView(inflate, R.id.layout_subwoofer);
          if (subwooferLayout != null) {
            LinearLayout surroundLeftLayout = (LinearLayout) ViewFinder.findChildView(inflate, R.id.layout_surround_left);
            if (surroundLeftLayout != null) {
              LinearLayout surroundLrLayout = (LinearLayout) ViewFinder.findChildView(inflate, R.id.layout_surround_lr);
              if (surroundLrLayout != null) {
                LinearLayout surroundRightLayout = (LinearLayout) ViewFinder.findChildView(inflate, R.id.layout_surround_right);

                if (surroundRightLayout != null) {
                  ListView listView = (ListView) ViewFinder.findChildView(inflate, R.id.listView_master);
                  if (listView != null) {
                    ListView listViewStereoPair = (ListView) ViewFinder.findChildView(inflate, R.id.listView_stereo_pair);
                    if (listViewStereoPair != null) {
                      if ((ListView) ViewFinder.findChildView(inflate, R.id.listView_subwoofer) != null) {
                        ListView listSurroundLeft = (ListView) ViewFinder.findChildView(inflate, R.id.listView_surround_left);
                        if (listSurroundLeft != null) {
                          ListView listSurroundLr = (ListView) ViewFinder.findChildView(inflate, R.id.listView_surround_lr);
                          if (listSurroundLr != null) {
                            if ((ListView) ViewFinder.findChildView(inflate, R.id.listView_surround_right) != null) {
                              TextView textViewStereoPair = (TextView) ViewFinder.findChildView(inflate, R.id.section_stereo_pair);
                              if (textViewStereoPair != null) {
                                TextView textViewSubwoofer = (TextView) ViewFinder.findChildView(inflate, R.id.section_subwoofer);
                                if (textViewSubwoofer != null) {
                                  TextView textViewSurroundLeft = (TextView) ViewFinder.findChildView(inflate, R.id.section_surround_left);
                                  if (textViewSurroundLeft != null) {
                                    TextView textViewSurroundLr = (TextView) ViewFinder.findChildView(inflate, R.id.section_surround_lr);
                                    if (textViewSurroundLr != null) {
                                      TextView textViewSurroundRight = (TextView) ViewFinder.findChildView(inflate, R.id.section_surround_right);
                                      if (textViewSurroundRight != null) {
                                        TextView textTitle = (TextView) ViewFinder.findChildView(inflate, R.id.text_title);
                                        if (textTitle != null) {
                                          // The binding is built only after every lookup
                                          // succeeded, so none of its view arguments is null; the
                                          // arguments must follow the constructor's parameter
                                          // order.
                                          this.binding = new SurroundInfoBinding((LinearLayout) inflate, linearLayout, stereoPairLayout,
                                            subwooferLayout, surroundLeftLayout, surroundLrLayout, surroundRightLayout,
                                            listView, listViewStereoPair, listSurroundLeft, listSurroundLr,
                                             textViewStereoPair, textViewSubwoofer, textViewSurroundLeft, textViewSurroundLr,
                                            textViewSurroundRight, textTitle);
                                          // fragmentView, which is not declared in this class,
                                          // becomes the inflated root; all later field lookups
                                          // read from it.
                                          View productFrameView = inflate;
                                          this.fragmentView = productFrameView;
                                          ViewUtils.applyLayoutSize(productFrameView, -1, -1);

                                          SurroundInfoBinding presetViewBinding = this.binding;
                                          if (presetViewBinding != null) {
                                            LinearLayout root = presetViewBinding.root;

                                            // The root is made visible before the dialog shows it.
                                            root.setVisibility(View.VISIBLE);

                                            // The back button's clicks reach onClick, which acts
                                            // only on a view whose id is btn_back.
                                            presetViewBinding.backButton.setOnClickListener(this);

                                            View view = this.fragmentView;
                                            Checks.checkNotNull(view);

                                            // The section containers are looked up by id from
                                            // fragmentView; populateInfo changes their visibility.
                                            this.stereoPairLayout = view.findViewById(R.id.layout_stereo_pair);

                                            View view2 = this.fragmentView;
                                            Checks.checkNotNull(view2);
                                            this.surroundLeftLayout = view2.findViewById(R.id.layout_surround_left);

                                            View view3 = this.fragmentView;
                                            Checks.checkNotNull(view3);

                                            this.surroundRightLayout = view3.findViewById(R.id.layout_surround_right);

                                            View view4 = this.fragmentView;
                                            Checks.checkNotNull(view4);

                                            this.surroundLrLayout = view4.findViewById(R.id.layout_surround_lr);

                                            View view5 = this.fragmentView;
                                            Checks.checkNotNull(view5);

                                            this.subwooferLayout = view5.findViewById(R.id.layout_subwoofer);

                                            View view6 = this.fragmentView;
                                            Checks.checkNotNull(view6);

                                            // The stereo-pair heading must be fetched before
                                            // populateInfo sets its text.
                                            stereoPairSection = (TextView) view6.findViewById(R.id.section_stereo_pair);

                                            View view7 = this.fragmentView;
                                            Checks.checkNotNull(view7);

                                            masterList = (ListView) view7.findViewById(R.id.listView_master);

                                            ListView listView7 = masterList;
                                            Checks.checkNotNull(listView7);
                                            // A ColorDrawable of color 0 is fully transparent, so
                                            // pressing a row draws no selection highlight; each
                                            // list below gets the same treatment.
                                            listView7.setSelector(new ColorDrawable(0));

                                            View view8 = this.fragmentView;
                                            Checks.checkNotNull(view8);

                                            stereoPairList = (ListView) view8.findViewById(R.id.listView_stereo_pair);

                                            ListView listView8 = stereoPairList;
                                            Checks.checkNotNull(listView8);
                                            listView8.setSelector(new ColorDrawable(0));

                                            View view9 = this.fragmentView;
                                            Checks.checkNotNull(view9);

                                            surroundLeftList = (ListView) view9.findViewById(R.id.listView_surround_left);
                                            ListView listView9 = surroundLeftList;
                                            Checks.checkNotNull(listView9);
                                            listView9.setSelector(new ColorDrawable(0));

                                            View view10 = this.fragmentView;
                                            Checks.checkNotNull(view10);

                                            surroundRightList = (ListView) view10.findViewById(R.id.listView_surround_right);
                                            ListView listView12 = surroundRightList;
                                            Checks.checkNotNull(listView12);
                                            listView12.setSelector(new ColorDrawable(0));

                                            View view11 = this.fragmentView;
                                            Checks.checkNotNull(view11);

                                            surroundLrList = (ListView) view11.findViewById(R.id.listView_surround_lr);

                                            ListView listView10 = surroundLrList;
                                            Checks.checkNotNull(listView10);
                                            listView10.setSelector(new ColorDrawable(0));


                                            View view12 = this.fragmentView;
                                            Checks.checkNotNull(view12);

                                            // The subwoofer list is fetched here even though the
                                            // binding never received it.
                                            subwooferList = (ListView) view12.findViewById(R.id.listView_subwoofer);

                                            ListView listView11 = subwooferList;
                                            Checks.checkNotNull(listView11);
                                            listView11.setSelector(new ColorDrawable(0));


                                            // The dialog uses the PanelDialogTheme style and the
                                            // activity as its context.
                                            Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                            // Window features must be requested before the
                                            // window's content is set, so this call comes before
                                            // the content view is attached.
                                            dialog.requestWindowFeature(1);
                                            View contentView = this.fragmentView;
                                            ViewUtils.applyWindowLayout(ViewUtils.attachContentView(contentView, -1, -1, dialog, contentView),
                                              -1, -1, dialog, 32);
                                            // The returned dialog already holds fragmentView;
                                            // onStart will fill its lists.
                                            return dialog;
                                          } else {
                                            Checks.throwUninitialized("binding");
                                            throw null;
                                          }
                                        } else {
                                          i = R.id.text_title;
                                        }
                                      } else {
                                        i = R.id.section_surround_right;
                                      }
                                    } else {
                                      i = R.id.section_surround_lr;
                                    }
                                  } else {
                                    i = R.id.section_surround_left;
                                  }
                                } else {
                                  i = R.id.section_subwoofer;
                                }
                              } else {
                                i = R.id.section_stereo_pair;
                              }
                            } else {
                              i = R.id.listView_surround_right;
                            }
                          } else {
                            i = R.id.listView_surround_lr;
                          }
                        } else {
                          i = R.id.listView_surround_left;
                        }
                      } else {
                        i = R.id.listView_subwoofer;
                      }
                    } else {
                      i = R.id.listView_stereo_pair;
                    }
                  } else {
                    i = R.id.listView_master;
                  }
                } else {
                  i = R.id.layout_surround_right;
                }
              } else {
                i = R.id.layout_surround_lr;
              }
            } else {
              i = R.id.layout_surround_left;
            }
          } else {
            i = R.id.layout_subwoofer;
          }
        } else {
          i = R.id.layout_stereo_pair;
        }
      }
    }
    // Reached only when a lookup above returned null; getResourceName turns the stored id i into
    // its full resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
  }

}
