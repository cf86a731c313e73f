/*
 * Subclasses JCommonService and adds nothing, so it inherits all of that service's behavior.
 */
package com.example.rczyclientapp.receiver;

import cn.jpush.android.service.JCommonService;

public class MyJpushService extends JCommonService {
}
