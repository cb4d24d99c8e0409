/*
 * Lists the user's saved telephone numbers and lets the user add a number, delete one, or open one
 * for editing. loadData asks the service for the numbers by username and wraps each one as an
 * EditDataBinder row. The delete, edit and add listeners are handed to the base list screen.
 * Delete and add run the service call on a new thread and then call load_data to refresh the rows.
 * Edit sends the row's id and number in a Bundle to EditTelephoneDetailFragment, which setupView
 * adds through addNeedFragment before any edit click can navigate there.
 */
package cc.lansatro.echbuy.fragments.feature.sub.slidemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.AdapterBinder;
import cc.lansatro.echbuy.custom_ui.OnItemClickedListener;
import cc.lansatro.echbuy.modals.EchTelephone;
import cc.lansatro.echbuy.service.EchBuyService;

import java.util.ArrayList;
import java.util.List;

import tw.com.eltafen.common.ui.app.utils.DialogFactory;

public class EditTelephoneFragment extends AbstractEditFragment {
    /**
     * The service singleton is taken once when the fragment object is created, and then shared by
     * loading, deleting and creating.
     */
    private EchBuyService service = EchBuyService.getInstance();

    @Override
    protected void setupView(Activity activity) {
        super.setupView(activity);
        addNeedFragment(EditTelephoneDetailFragment.class);
    } 

    @Override
    public View getRightBtn(Context context) {
        // Returning null means this list screen has no right-side navigation button.
        return null;
    }

    @Override
    public String getName() {
        return getString(R.string.edit_telephones);
    }

    @Override
    protected ArrayList<EditDataBinder> loadData() throws Exception {
        ArrayList<EditDataBinder> list = new ArrayList<>();
        // Only the username is passed; every other parameter is null. What those parameters filter
        // is decided inside the service. An empty result gives an empty list.
        List<EchTelephone> ts = service.getUserTelephonesByUserName(null, null, getUsername(),
                null, null);
        for (EchTelephone t : ts) {
            EditDataBinder db = new EditTelephoneObjectBinder(t);
            list.add(db);
        }
        return list;
    }

    @Override
    protected DeleteableAdapter.DeleteListener getOnDeleteListener() {
        return new DeleteableAdapter.DeleteListener() {
            @Override
            public void delete(EditDataBinder db) {
                // The id is copied into a final local so the new thread's runnable can use it.
                final String id = db.getId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            service.deleteUserTelephone(getUsername(), id);
                            // The list is reloaded only after a delete that did not throw. On
                            // failure the error is logged, the rows stay unchanged, and the user
                            // sees no message.
                            load_data();
                        } catch (Exception e) {
                            Log.e("SwitchFeatureFragment", "delete telephone failed", e);
                        }
                    }
                }).start();
            }
        };
    }

    @Override
    protected OnItemClickedListener getOnEditClickListener() {
        return new OnItemClickedListener() {
            @Override
            public void onClick(View v, int position, AdapterBinder b) {
                if (b instanceof EditDataBinder) {
                    EditDataBinder db = (EditDataBinder) b;
                    Bundle bundle = new Bundle();
                    // The bundle carries the row's id under "id" and its current number under
                    // "last_data". For this binder, getName returns the telephone text.
                    bundle.putString("id", db.getId());
                    bundle.putString("last_data", db.getName());
                    toNext(EditTelephoneDetailFragment.class, bundle);
                }
            }
        };
    }

    @Override
    protected View.OnClickListener getOnAddClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText text = new EditText(getActivity());
                DialogFactory.getInsatance().showAlertDialog(getActivity(), "新增聯絡電話", text,
                        "確定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty entry is ignored. The wait dialog is shown only once
                                // there is text to send.
                                if (!TextUtils.isEmpty(text.getText().toString())) {
                                    final ProgressDialog waitDialog = DialogFactory.getInsatance()
                                            .showPleaseWaitDialog(getActivity());
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The number is created with an empty remark, which
                                                // the detail page can edit later.
                                                service.createUserTelephone(
                                                        getUsername(),
                                                        text.getText().toString(),
                                                        "");
                                                load_data();
                                            } catch (Exception e) {
                                                Log.d("SwitchFeatureFragment",
                                                        "createSelfTelephone failed", e);
                                            } finally {
                                                // The dialog is dismissed whether creating or
                                                // reloading succeeds or throws.
                                                waitDialog.dismiss();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        };
    }

    /**
     * Adapts an EchTelephone to a list row. The id is used for delete and edit, and the telephone
     * text serves as the row's name.
     */
    private class EditTelephoneObjectBinder implements EditDataBinder {
        private EchTelephone t;

        private EditTelephoneObjectBinder(EchTelephone t) {
            this.t = t;
        }

        @Override
        public String getId() {
            return t.getId();
        }

        @Override
        public String getName() {
            return t.getTelephone();
        }
    }

}
