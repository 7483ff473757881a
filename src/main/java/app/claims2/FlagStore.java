/*
 * Stores an on/off access flag for a role view as 1 or 0 through the role DAO. A role with no row
 * gets a new one, and a row with a different status is updated.
 */
package app.claims2;

import app.claim.data.RoleAccessDao;

import model.RoleAccess;
import model.RoleView;

import android.content.Context;

public class FlagStore {
    private Context context;


    public FlagStore(Context context) {
        this.context = context;
    }

    public void saveFlag(RoleView role,boolean flag){
        RoleAccessDao roleAccessDao = new RoleAccessDao(context);
        RoleAccess roleAccess = roleAccessDao.findRole(role);
        RoleAccess ra;
        if(roleAccess == null){
            ra = new RoleAccess();
            ra.setViewName(role.name());
            ra.setAccessStatus(flag?1:0);
            roleAccessDao.insertRole((ra));
        }else if(roleAccess.getAccessStatus() != (flag?1:0)){
            roleAccess.setAccessStatus((flag?1:0));
            roleAccessDao.updateRole(roleAccess);
        }
        // The cache is cleared on every call, even when nothing was written.
        roleAccessDao.clearCache();
    }

}
