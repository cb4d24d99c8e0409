/*
 * Two-call contract for hiding and showing the tab host.
 */
package tw.com.eltafen.lib.commonforums_master;

public interface ITabHostControl {
    void tabHostDissmiss();
    void tabHostShow();
}
