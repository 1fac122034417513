/*
 * Gson type token that carries the generic type ArrayList of FullVpn for parsing lists.
 */
package app.vpn;

import com.aa.bb.full.bean.FullVpn;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class VpnListType extends TypeToken<ArrayList<FullVpn>> {}
