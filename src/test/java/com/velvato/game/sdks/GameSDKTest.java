/*
 * Calls the GameSDK the way Unity does, then checks what the channel and Unity received through
 * log lines under ChannelInterface and UnityPlayer. The channel's static fields (initCode,
 * exitCode, channelId, exitData, accountListener) drive each case. launch resets initCode,
 * exitCode and channelId and clears the launch logs before every test.
 */
package com.velvato.game.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.velvato.game.GameActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What Unity calls on the GameSDK that GameActivity created. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {

	/**
	 * Every field is a string. guildName is empty, and the uploads below expect partyName=unknown
	 * for it; regTime must come back as role_create_time.
	 */
	private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"n1\",\"level\":\"5\",\"serverId\":\"s1\",\"serverName\":\"srv\","
			+ "\"diamond\":\"10\",\"guildName\":\"\",\"vipLevel\":\"2\",\"regTime\":\"1700000000\"}";

	private GameActivity activity;
	private GameSDKInterface sdk;

	@Before
	public void launch() {
		ChannelInterface.initCode = 0;
		// With 26, quitGame sends ShowQuitView to Unity; the quit test sets 25 to get the path
		// that keeps the game running.
		ChannelInterface.exitCode = 26;
		ChannelInterface.channelId = "";
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		sdk = GameSDKManager.getSDK();
		ShadowLog.clear();
	}

	private static List<String> logs(String tag, String prefix) {
		// Returns the messages of one tag that start with prefix; an empty prefix keeps them all.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void sdkTypeMapsTheChannelIdThroughHyconfig() {
		// An empty channel id falls back to the default type.
		assertEquals(GameSDKManager.getSDKType(), sdk.getSdkType());
		ChannelInterface.channelId = "1001";
		// hyconfig maps 1001 to type 2, and an id it does not list falls back to the default.
		assertEquals("2", sdk.getSdkType());
		ChannelInterface.channelId = "9999";
		assertEquals(GameSDKManager.getSDKType(), sdk.getSdkType());
	}

	@Test
	public void loginInfoReachesUnityAndBothLogoutsShowTheLoginView() throws Exception {
		sdk.login();
		List<String> login = logs("UnityPlayer", "driver.SDKKitOnResponse(2_");
		assertEquals(1, login.size());
		// Cuts off the 2_ prefix and the closing parenthesis, leaving the JSON that HaoyueUtils
		// built.
		JSONObject info = new JSONObject(login.get(0).substring("driver.SDKKitOnResponse(2_".length(), login.get(0).length() - 1));
		assertFalse(info.getString("uid").isEmpty());
		assertFalse(info.getString("token").isEmpty());
		assertEquals("1.0", info.getString("gameVer"));

		// The channel's logout callback and Unity's logout must each ask Unity to show the login
		// view, which gives two messages.
		ChannelInterface.accountListener.onAccountLogout();
		sdk.logout();
		assertEquals(2, logs("UnityPlayer", "driver.ShowTencentLoginView(true)").size());
	}

	@Test
	public void dlAuthHandsUidAndTokenToTheChannel() {
		sdk.setUid("u1");
		// Only DLAuth with a DLToken reaches the channel. Other is ignored, and DLAuth without a
		// token sends nothing. The uid from setUid and the token go out as loginInfo with code 0.
		sdk.extFunc("DLAuth", "{\"DLToken\":\"t1\"}");
		sdk.extFunc("Other", "{\"DLToken\":\"t2\"}");
		sdk.extFunc("DLAuth", "{}");
		assertEquals(List.of("onLoginRsp[{\"code\":0,\"loginInfo\":{\"uid\":\"u1\",\"token\":\"t1\"}}]"), logs("ChannelInterface", "onLoginRsp"));
	}

	@Test
	public void quitShowsUnitysQuitViewOrKeepsPlaying() throws Exception {
		sdk.quitGame("");
		assertEquals(List.of("driver.ShowQuitView()"), logs("UnityPlayer", ""));

		ChannelInterface.exitCode = 25;
		ChannelInterface.exitData = new JSONObject("{\"content\":33}");
		// With 25 and exitData content 33, Unity gets no new message and the Activity is not
		// finishing.
		sdk.quitGame("");
		assertEquals(1, logs("UnityPlayer", "").size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void payBuysWithThePayloadAndTheUnpaidAnswerIsLogged() {
		sdk.pay("{\"goodsCode\":\"g1\",\"orderId\":\"o1\",\"amount\":6,\"productNum\":\"2\",\"productName\":\"60钻石\",\"roleId\":\"r1\","
				+ "\"roleName\":\"n1\",\"roleLevel\":\"5\",\"serverId\":\"s1\",\"serverName\":\"srv\",\"itemType\":2}");
		// Expected: the order and role fields in order, then a fixed name in two places, the goods
		// code, 2, amount 6 given as 600, the notify address, and last the SDK type joined to 2 by
		// an underscore.
		assertEquals(List.of("buy[o1, r1, n1, 5, s1, srv, 彩贝, g1, 彩贝, 2, 600, http://gateway.example/api/pay/pay_notify.php, "
				+ GameSDKManager.getSDKType() + "_2]"), logs("ChannelInterface", "buy"));
		// The channel's answer is not a success here, so only a buy-fail line is logged.
		assertEquals(1, logs("Unity", "SDK buy fail").size());

		// Malformed JSON makes pay stop before a second buy call.
		sdk.pay("{not json");
		assertEquals(1, logs("ChannelInterface", "buy").size());
	}

	@Test
	public void roleReportsUploadTheRoleWithTheirAction() {
		// Taken before the reports, so that role_update_time can be checked against it within 5 s.
		long now = System.currentTimeMillis() / 1000;
		sdk.createRole(ROLE);
		sdk.enterScene(ROLE);
		sdk.roleUpgrade(ROLE);
		// A role missing the other fields is not uploaded, which leaves three uploads.
		sdk.createRole("{\"roleId\":\"r2\"}");

		List<String> uploads = logs("ChannelInterface", "uploadUserData");
		assertEquals(3, uploads.size());
		// createRole, enterScene and roleUpgrade are expected to upload with action 2, 1 and 3, in
		// that order.
		String[] actions = {"2", "1", "3"};
		for (int i = 0; i < 3; i++) {
			String upload = uploads.get(i);
			for (String field : new String[] {"action=" + actions[i], "roleID=r1", "roleLevel=5", "serverID=s1", "partyName=unknown", "role_create_time=1700000000"}) {
				assertTrue(upload + " lacks " + field, upload.contains(field));
			}
			Matcher time = Pattern.compile("role_update_time=(\\d+)").matcher(upload);
			assertTrue(time.find());
			// role_update_time is the upload time in seconds and must lie within 5 s of now.
			assertEquals(now, Long.parseLong(time.group(1)), 5);
		}
	}
}
