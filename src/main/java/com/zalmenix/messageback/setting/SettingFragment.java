/*
 * Shows four setting rows (incoming, outgoing, missed, refused) and keeps their on/off switches in
 * step with the MainSimple and MsgSetOnOff requests. initView collects the SettingItem views in
 * that order, gives each one its index and the shared mHandler, then calls requestMain; the reply
 * fills each switch from MsgSetList by the same index. Row events come back through mHandler:
 * tapping a row body opens the detail screen with a SET_MODE bundle, while flipping a toggle sends
 * MsgSetOnOff with the row's index as type. Both requests report to this fragment through
 * onSuccess, which checks ResultCode and dispatches on the action, or through onFail, which shows
 * an error dialog.
 */
package com.zalmenix.messageback.setting;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmenix.messageback.MainActivity;
import com.zalmenix.messageback.R;
import com.zalmenix.messageback.database.PrefsUtil;
import com.zalmenix.messageback.define.Constract;
import com.zalmenix.messageback.http.NetworkCommand;
import com.zalmenix.messageback.http.Parser;
import com.zalmenix.messageback.http.ParserComm;
import com.zalmenix.messageback.tools.QLog;
import com.zalmenix.messageback.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements NetworkCommand.OnSuccessListener, NetworkCommand.OnFailListener {

  /**
   * Set from getActivity in initView, so it is null until the view has been created.
   */
  private Context mContext;
  private MainActivity mainActivity;
  private OnFragmentInteractionListener mListener;
  /**
   * The order is fixed by initView: index 0 incoming, 1 outgoing, 2 missed, 3 refused. The same
   * index is the row's position, the type sent with MsgSetOnOff and the MsgSetList entry that sets
   * the row's switch.
   */
  private ArrayList<SettingItem> settingItems;

  public SettingFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_setting, container, false);

    initView(view);
    return view;
  }

  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement the listener; any other host fails at attach time with a
    // RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that onButtonPressed stops calling into the detached activity.
    mListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

  @Override
  public void onSuccess(String ActionType, NetworkCommand command, Bundle result) {
    QLog.i(ImageLoader.TAG, "onSuccess(" + ActionType + ")", (result == null ? "Data Empty~!!!!" : result.getString("response")));
    // A null bundle means doAction stored nothing; it is reported as error code -8.
    if (result != null) {
      try {
        JSONObject objBody = new JSONObject(result.getString("response"));
        // A missing ResultCode or an unparsable body throws JSONException and ends in the -4
        // branch. A ResultCode other than RESULT_OK goes to -5 without looking at the action.
        if (ParserComm.RESULT_OK == objBody.getInt("ResultCode")) {
          // Actions other than the two below are accepted without any further work.
          switch (ParserComm.getAction(ActionType)) {
            case ParserComm.CODE_MAIN: {
              responseMain(objBody);
            }
            break;
            case ParserComm.CODE_MSG_SET_ON_OFF: {
              responsePartAlarmSwitch(objBody);
            }
            break;
          }
        } else {
          this.onFail(
                  ActionType,
                  command,
                  -5,
                  "잘못된 요청값을 전송하였습니다\n"
                          + "지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
        }
      } catch (JSONException e) {
        e.printStackTrace();
        this.onFail(
                ActionType,
                command,
                -4,
                "서버로부터 충돌된 값이 발생하였습니다\n"
                        + "지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
      }
    } else {
      this.onFail(
              ActionType,
              command,
              -8,
              "서버로부터 받은 데이터가 없습니다\n"
                      + "지속적인 오류 시 고객센터로 연락 주시기 바랍니다.");
    }
  }

  @Override
  public void onFail(String ActionType, NetworkCommand command, int errorCode, String errorMessage) {
    // Every failure, whatever its code, is shown the same way: an error dialog with the given
    // message and a confirm button that only closes it.
    new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light).setMessage(errorMessage)
            .setTitle(R.string.popup_error_title)
            .setPositiveButton(R.string.popup_confirm, null)
            .show();
  }

  private void requestMain() {
    // doAction builds the request JSON from the action name, the stored MID and PID and the phone
    // number. It puts the raw reply under "response", the key that onSuccess reads.
    new NetworkCommand(mContext, "MainSimple", true) {
      @Override
      public void doAction(String ActionType, Bundle result) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("actionType", ActionType);
        jsonObject.put("MID", PrefsUtil.getMID(mContext));
        jsonObject.put("PID", PrefsUtil.getPID(mContext));
        jsonObject.put("u_mobile", StringUtil.getPhoneNumber(mContext));
        Parser parser = new Parser(mContext);
        String response = parser.RequestCommon(jsonObject);
        result.putString("response", response);
      }
    }.setOnFailListener(SettingFragment.this).setOnSuccessListener(SettingFragment.this).start();
  }

  private void responseMain(JSONObject result) throws JSONException {
    JSONArray array = result.getJSONArray("MsgSetList");

    // Entry i of MsgSetList sets the switch of settingItems[i]; an ms_on_off of 1 turns it on and
    // any other value turns it off. A list of four entries therefore maps to incoming, outgoing,
    // missed and refused, in that order.
    for(int i = 0 ; i < array.length() ; i++)
    {
      JSONObject object = array.getJSONObject(i);
      settingItems.get(i).setSwitch(1 == object.getInt("ms_on_off") ? true : false);
    }
  }

  /**
   * type is the row index 0–3, and MsgSet is sent as 1 for on and 0 for off. For example, turning
   * the missed row on sends type 2 with MsgSet 1.
   */
  private void requestPartAlarmSwitch(final int type, final boolean isOn) {
    new NetworkCommand(mContext, "MsgSetOnOff", true) {
      @Override
      public void doAction(String ActionType, Bundle result) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("actionType", ActionType);
        jsonObject.put("MID", PrefsUtil.getMID(mContext));
        jsonObject.put("PID", PrefsUtil.getPID(mContext));
        jsonObject.put("u_mobile", StringUtil.getPhoneNumber(mContext));
        jsonObject.put("type", type);
        jsonObject.put("MsgSet", isOn ? 1 : 0);
        Parser parser = new Parser(mContext);
        String response = parser.RequestCommon(jsonObject);
        result.putString("response", response);
      }
    }.setOnFailListener(SettingFragment.this).setOnSuccessListener(SettingFragment.this).start();
  }

  private void responsePartAlarmSwitch(JSONObject result) throws JSONException {
  }

  /**
   * Created with the fragment, before initView runs, so every SettingItem receives a non-null
   * Handler. The no-argument constructor binds it to the looper of the thread that builds the
   * fragment.
   */
  public Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case Constract.HANDLE_SET_INCOM:
        {
          // arg1 holds the id of the clicked view. The row body opens the detail screen; anything
          // else is treated as the toggle, whose obj carries the new checked state as a Boolean.
          if(R.id.linear_setting == msg.arg1) {
            Bundle bundle = new Bundle();
            bundle.putString("SET_MODE", "incomming");
            goDetail(bundle);
          } else {
            // Type 0 matches the incoming row's index in settingItems; the cases below use 1, 2
            // and 3 in the same way.
            requestPartAlarmSwitch(0, (Boolean) msg.obj);
          }
        }break;
        case Constract.HANDLE_SET_OUTGO:
        {
          if(R.id.linear_setting == msg.arg1) {
            Bundle bundle = new Bundle();
            bundle.putString("SET_MODE", "outgoing");
            goDetail(bundle);
          } else {
            requestPartAlarmSwitch(1, (Boolean) msg.obj);
          }
        }break;
        case Constract.HANDLE_SET_MISSED:
        {
          if(R.id.linear_setting == msg.arg1) {
            Bundle bundle = new Bundle();
            bundle.putString("SET_MODE", "missed");
            goDetail(bundle);
          } else {
            requestPartAlarmSwitch(2, (Boolean) msg.obj);
          }
        }break;
        case Constract.HANDLE_SET_REFUSED:
        {
          if(R.id.linear_setting == msg.arg1) {
            Bundle bundle = new Bundle();
            bundle.putString("SET_MODE", "refuse");
            goDetail(bundle);
          }
          else {
            requestPartAlarmSwitch(3, (Boolean) msg.obj);
          }
        }break;
      }
    }
  };

  private void initView(View view) {
    mContext = getActivity();
    mainActivity = (MainActivity) getActivity();

    // The list must be filled and wired before requestMain, because responseMain writes into it by
    // index.
    settingItems = new ArrayList<>();
    settingItems.add((SettingItem) view.findViewById(R.id.setting_item_incomming));
    settingItems.add((SettingItem) view.findViewById(R.id.setting_item_outgoing));
    settingItems.add((SettingItem) view.findViewById(R.id.setting_item_missed));
    settingItems.add((SettingItem) view.findViewById(R.id.setting_item_refused));

    for (int i = 0; i < settingItems.size(); i++) {
      // Each item gets its index as its position. The position picks the item's title and color
      // and is sent back in every click message.
      settingItems.get(i).setHandler(i, mHandler);
    }

    requestMain();
  }

  public void refreshData() {
    // Repeats the startup request; the existing switches are updated in place from the new
    // MsgSetList.
    requestMain();
  }

  public void goDetail(Bundle bundle) {
    // Lollipop (API 21) and newer open MSG_SETTING_DETAIL, while older versions open
    // MSG_SETTING_DETAIL2. In both cases the menu selection is set before the fragment is swapped
    // in with the bundle.
    if(android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT) {
      ((MainActivity) getActivity()).setMenuSelected(MainActivity.Frag.MSG_SETTING_DETAIL.getNumber());
      mainActivity.setFragment(MainActivity.Frag.MSG_SETTING_DETAIL.getNumber(), bundle);
    } else {
      ((MainActivity) getActivity()).setMenuSelected(MainActivity.Frag.MSG_SETTING_DETAIL2.getNumber());
      mainActivity.setFragment(MainActivity.Frag.MSG_SETTING_DETAIL2.getNumber(), bundle);
    }
  }
}
