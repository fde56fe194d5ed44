/*
 * Told when a BasePopup has been dismissed (setOnDismissListener).
 */
package com.galbedor.managepro.popup.listener;

import com.galbedor.managepro.popup.BasePopup;

public interface DismissListener extends BasePopup.DismissListener {
}
