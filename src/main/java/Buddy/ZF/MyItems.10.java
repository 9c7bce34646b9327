package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen listing the user's items, with dialogs to use, give, sell or buy them. Each result comes
 * back to a Handler field on the main looper.
 */
public class MyItems extends Activity
{
    int level;
    String userid;
    int curlove;
    /**
     * Indexed by level. The value 4 decides whether use and give replies remove the row from
     * li_result.
     */
    int[] viewhis;
    String selresultid;
    String selresult;
    String selresultname;
    int selprice;
    int selitem;
    String selgoodsid;

    String resultnote = "";
    private Bundle[] resultlist = null;
    /**
     * Used as the Context for dialogs and toasts inside the listeners.
     */
    MyItems instance;

    /**
     * Rows shown in resultlist. selitem is a position in this list.
     */
    ArrayList<HashMap<String, Object>> li_result;

    private Handler hsellresult;
    private Handler hbuygoods;
    private Handler htuser;
    private Handler huse;

    private Handler hgiveresult;
    /**
     * Count chosen in dialog 16 and read by dialog 12.
     */
    int givenbr;

    @Override
    protected void onPrepareDialog(int dialogid, Dialog dialog)
    {
        switch (dialogid)
        {

        case 11:/* 使用道具 搜索用户 */
        {
            dialog.setContentView(R.layout.wishes_dialog_tuser);
            SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

            Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
            bjqsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Each search press builds a new list and adapter, so earlier results are
                    // dropped. The adapter is swapped in before the keyword check, so a press with
                    // an empty field also clears the shown list.
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            // Blank ids and the "no matching user" placeholder row do nothing when
                            // tapped. Any other row asks for confirmation.
                            if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户"))
                            {
                            } else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setMessage("确定要对" + tuser + "使用道具吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                        // The confirmation and the user search dialog both close
                                        // before the progress dialog opens.
                                        dialog.dismiss();
                                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                        pdialog.setCancelable(true);
                                        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                        {
                                            // Back closes the progress dialog. Returning false
                                            // leaves the key unconsumed, so the normal cancel also
                                            // runs. Once the dialog is closed, the reply handler
                                            // ignores the result.
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                            {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                                return false;
                                            }
                                        });

                                        // huse is replaced on every confirmation and set before
                                        // UseResult is called. With the order reversed, huse would
                                        // still hold the previous request's handler, tied to a
                                        // progress dialog that is already gone.
                                        huse = new Handler(Looper.getMainLooper())
                                        {
                                            public void handleMessage(Message msg)
                                            {

                                                // A reply that comes after Back has closed the
                                                // progress dialog is dropped entirely. The list, the
                                                // coin count and the note stay as they were, and no
                                                // message is shown, whatever the reply says.
                                                if (pdialog != null && pdialog.isShowing())
                                                {
                                                    pdialog.dismiss();

                                                    String message = "";
                                                    String del = "1";
                                                    Bundle d = msg.getData();
                                                    if (d != null)
                                                    {
                                                        message = d.getString("message");
                                                        del = d.getString("del");
                                                    }
                                                    if (message == null) message = "";
                                                    // A reply with no "del" value is treated like "1",
                                                    // so the item count still goes down by one. Only an
                                                    // explicit other value leaves the list alone.
                                                    if (del == null) del = "1";

                                                    if (del.equals("1"))
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        // Only in view state 4 is the row itself removed. In
                                                        // any other state the row stays and only its count
                                                        // goes down. selitem is read when the reply arrives,
                                                        // so it must still point at the used item then.
                                                        if (viewhis[level] == 4) li_result.remove(selitem);
                                                        // One item is used per confirmation, so the count
                                                        // changes by -1.
                                                        UpdateResultBriefNbr(selresult, -1);

                                                        lia_result.notifyDataSetChanged();

                                                        TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                        // Shows curlove as it is when the reply arrives.
                                                        // This handler does not change it.
                                                        tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
                                                        TextView tnote = (TextView) findViewById(R.id.note);
                                                        tnote.setText(resultnote);
                                                    }

                                                    Dialog rdialog = new AlertDialog.Builder(instance).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    rdialog.show();
                                                }

                                            }
                                        };
                                        UseResult(selresultid, selresult, tuser);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {

                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        // Each search replaces htuser, so only the latest search's handler
                        // refreshes a list. The refresh happens only while that search's progress
                        // dialog is still open.
                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        // This button passes true and the mhsearch button passes false. Apart from
                        // that, the two handlers are the same.
                        SearchTUser(stuser, true, li_tuser);
                    }
                }
            });

            Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
            bmhsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Same flow as the jqsearch button above, kept as its own copy. Only the
                    // SearchTUser argument differs.
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户"))
                            {
                            } else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setMessage("确定要对" + tuser + "使用道具吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                        dialog.dismiss();
                                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                        pdialog.setCancelable(true);
                                        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                        {
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                            {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                                return false;
                                            }
                                        });

                                        huse = new Handler(Looper.getMainLooper())
                                        {
                                            public void handleMessage(Message msg)
                                            {

                                                if (pdialog != null && pdialog.isShowing())
                                                {
                                                    pdialog.dismiss();

                                                    String message = "";
                                                    String del = "1";
                                                    Bundle d = msg.getData();
                                                    if (d != null)
                                                    {
                                                        message = d.getString("message");
                                                        del = d.getString("del");
                                                    }
                                                    if (message == null) message = "";
                                                    if (del == null) del = "1";

                                                    if (del.equals("1"))
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        if (viewhis[level] == 4) li_result.remove(selitem);
                                                        UpdateResultBriefNbr(selresult, -1);

                                                        lia_result.notifyDataSetChanged();

                                                        TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                        tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
                                                        TextView tnote = (TextView) findViewById(R.id.note);
                                                        tnote.setText(resultnote);
                                                    }

                                                    Dialog rdialog = new AlertDialog.Builder(instance).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    rdialog.show();
                                                }

                                            }
                                        };
                                        UseResult(selresultid, selresult, tuser);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        // Passes false where the jqsearch button passes true.
                        SearchTUser(stuser, false, li_tuser);
                    }
                }
            });
        }
            break;
        case 12:/* 送给别人 搜索用户 */
        {
            dialog.setContentView(R.layout.wishes_dialog_tuser);
            SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

            Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
            bjqsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Same search flow as in dialog 11, but a tapped row leads to giving rather
                    // than using.
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            if (tuser == null) return;
                            // The comparison ignores letter case, so a recipient that differs from
                            // userid only in case is still refused as oneself.
                            if (tuser.toUpperCase().equals(userid.toUpperCase()))
                            {
                                Toast.makeText(instance, "不能将道具送给自己", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户")) return;

                            String note = "";
                            // An empty selresultid puts the count chosen in dialog 16 into the
                            // question. Otherwise the question names no count, but givenbr is
                            // still sent with the request.
                            if (selresultid.equals(""))
                            {
                                note = "确定要送给" + tuser + Integer.toString(givenbr) + "个吗？";
                            } else
                            {
                                note = "确定要送给" + tuser + "吗？";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setMessage(note).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                    dialog.dismiss();
                                    final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                    pdialog.setCancelable(true);
                                    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                    {
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                        {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                            return false;
                                        }
                                    });

                                    // Like huse, hgiveresult is replaced on each confirmation and
                                    // set before GiveResult is called.
                                    hgiveresult = new Handler(Looper.getMainLooper())
                                    {
                                        public void handleMessage(Message msg)
                                        {
                                            if (pdialog != null && pdialog.isShowing())
                                            {
                                                pdialog.dismiss();

                                                String message = "";
                                                String succ = "1";
                                                Bundle d = msg.getData();
                                                if (d != null)
                                                {
                                                    message = d.getString("message");
                                                    succ = d.getString("succ");
                                                }
                                                if (message == null) message = "";
                                                // A missing "succ" counts as success here, while the
                                                // buy reply below counts a missing "succ" as
                                                // failure.
                                                if (succ == null) succ = "1";

                                                if (succ.equals("1"))
                                                {
                                                    // The whole row goes only in view state 4. The count
                                                    // is lowered in every state.
                                                    if (viewhis[level] == 4)
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        li_result.remove(selitem);

                                                        lia_result.notifyDataSetChanged();
                                                    }
                                                    // The count drops by the number given: givenbr 3
                                                    // gives a change of -3.
                                                    UpdateResultBriefNbr(selresult, 0 - givenbr);
                                                }
                                                // The server's message is shown whether or not the
                                                // gift worked.
                                                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };
                                    // givenbr is sent as text, holding the value last stored by
                                    // dialog 16.
                                    GiveResult(selresultid, tuser, selresult, Integer.toString(givenbr));
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {

                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        // Passes true, like the jqsearch button in dialog 11.
                        SearchTUser(stuser, true, li_tuser);
                    }
                }
            });

            Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
            bmhsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Same as the jqsearch button of this dialog, but SearchTUser gets false.
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            if (tuser.toUpperCase().equals(userid.toUpperCase()))
                            {
                                Toast.makeText(instance, "不能将道具送给自己", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户")) return;

                            String note = "";
                            if (selresultid.equals(""))
                            {
                                note = "确定要送给" + tuser + Integer.toString(givenbr) + "个吗？";
                            } else
                            {
                                note = "确定要送给" + tuser + "吗？";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setMessage(note).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                    dialog.dismiss();
                                    final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                    pdialog.setCancelable(true);
                                    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                    {
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                        {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                            return false;
                                        }
                                    });

                                    hgiveresult = new Handler(Looper.getMainLooper())
                                    {
                                        public void handleMessage(Message msg)
                                        {
                                            if (pdialog != null && pdialog.isShowing())
                                            {
                                                pdialog.dismiss();

                                                String message = "";
                                                String succ = "1";
                                                Bundle d = msg.getData();
                                                if (d != null)
                                                {
                                                    message = d.getString("message");
                                                    succ = d.getString("succ");
                                                }
                                                if (message == null) message = "";
                                                if (succ == null) succ = "1";

                                                if (succ.equals("1"))
                                                {
                                                    if (viewhis[level] == 4)
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        li_result.remove(selitem);

                                                        lia_result.notifyDataSetChanged();
                                                    }
                                                    UpdateResultBriefNbr(selresult, 0 - givenbr);
                                                }
                                                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };
                                    GiveResult(selresultid, tuser, selresult, Integer.toString(givenbr));
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        // Passes false where the jqsearch button passes true.
                        SearchTUser(stuser, false, li_tuser);
                    }
                }
            });
        }
            break;
        case 13:/* 设定价格 */
        {
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_sellprice", R.id.bg, dialog, true);

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText eprice = (EditText) dialog.findViewById(R.id.price);
                    // Only an empty field is refused. Any other text, numeric or not, goes to the
                    // confirmation and then to SellResult exactly as typed.
                    final String sprice = String.valueOf(eprice.getText());
                    if (sprice == null)
                    {
                        Toast.makeText(instance, "请输入价格", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (sprice.equals(""))
                    {
                        Toast.makeText(instance, "请输入价格", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage("确定要以" + sprice + "个祝福币出售" + selresultname + "吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                                dialog.dismiss();
                                // Same Back handling as the other progress dialogs: once it is
                                // closed, the sale reply is ignored.
                                final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                pdialog.setCancelable(true);
                                pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                {
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                    {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                        return false;
                                    }
                                });

                                // Set before SellResult is called, for the same reason as huse
                                // above.
                                hsellresult = new Handler(Looper.getMainLooper())
                                {
                                    public void handleMessage(Message msg)
                                    {
                                        if (pdialog != null && pdialog.isShowing())
                                        {
                                            pdialog.dismiss();

                                            String action = "";
                                            String resultmsg = "";
                                            Bundle d = msg.getData();
                                            if (d != null)
                                            {
                                                action = d.getString("action");
                                                resultmsg = d.getString("msg");
                                            }
                                            if (action == null) action = "";
                                            if (resultmsg == null) resultmsg = "";

                                            // Both outcomes set the row type to "22". "sell" shows
                                            // the price as typed and "not sell" clears the sale
                                            // text. Any other action leaves the row unchanged, but
                                            // UpdateResultBriefOnsale still runs.
                                            if (action.equals("sell"))
                                            {
                                                HashMap<String, Object> map = li_result.get(selitem);
                                                map.put("type", "22");
                                                map.put("onsale", "出售中  售价：" + sprice);
                                                ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                // Removing and re-adding the same map at selitem
                                                // keeps the row in its place. The map itself was
                                                // already changed above.
                                                li_result.remove(selitem);
                                                li_result.add(selitem, map);
                                                lia_result.notifyDataSetChanged();
                                            } else if (action.equals("not sell"))
                                            {
                                                HashMap<String, Object> map = li_result.get(selitem);
                                                map.put("type", "22");
                                                map.put("onsale", "");
                                                ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                li_result.remove(selitem);
                                                li_result.add(selitem, map);
                                                lia_result.notifyDataSetChanged();
                                            }
                                            // Runs for every reply that reaches this point,
                                            // whatever the action was.
                                            UpdateResultBriefOnsale(selresult);

                                            Toast.makeText(instance, resultmsg, Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                };
                                // The request always asks to sell. The reply may still come back
                                // as "not sell" and is handled above.
                                SellResult(selresultid, sprice, "sell");

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The price dialog closes as soon as the confirmation appears, so choosing
                        // cancel there does not bring it back.
                        dialog.dismiss();
                    }
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        case 15:/* 购物 选择数目 */
        {
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_buynbr", R.id.bg, dialog, true);

            EditText enbr = (EditText) dialog.findViewById(R.id.price);
            // The count field is reset to 1 each time the dialog is prepared.
            enbr.setText("1");

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText enbr = (EditText) dialog.findViewById(R.id.price);
                    final String snbr = String.valueOf(enbr.getText());
                    int nbr = 0;
                    try
                    {
                        // Blank or non-numeric text leaves nbr at 0, which the next check refuses
                        // along with zero and negative counts.
                        nbr = Integer.parseInt(snbr);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (nbr < 1)
                    {
                        Toast.makeText(instance, "请输入大于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (selprice * nbr > curlove)
                    {
                        Toast.makeText(instance, "购买" + nbr + "个需要" + Integer.toString(selprice * nbr) + "祝福币，但你只有" + Integer.toString(curlove) + "个", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        // final copy so the confirmation and reply handlers can use the count.
                        final int fnbr = nbr;
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage("确定要花" + (selprice * nbr) + "个祝福币购买" + nbr + "个" + selresultname + "吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                                dialog.dismiss();
                                final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交易...", true);
                                pdialog.setCancelable(true);
                                pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                {
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                    {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                        return false;
                                    }
                                });

                                hbuygoods = new Handler(Looper.getMainLooper())
                                {
                                    public void handleMessage(Message msg)
                                    {
                                        // The reply is read before the progress check, but nothing
                                        // is acted on unless the progress dialog is still open.
                                        Bundle b = msg.getData();
                                        String message = "";
                                        // Missing data counts as failure here, the reverse of the
                                        // use and give replies.
                                        String succ = "0";
                                        if (b != null)
                                        {
                                            message = b.getString("message");
                                            if (message == null) message = "";
                                            succ = b.getString("succ");
                                            if (succ == null) succ = "0";
                                        }

                                        if (pdialog != null && pdialog.isShowing())
                                        {
                                            pdialog.dismiss();

                                            if (succ.equals("1"))
                                            {
                                                TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");

                                                // Adds the bought count to the item's count, so
                                                // buying 3 gives a change of +3.
                                                UpdateResultBriefNbr(selresult, fnbr);
                                            }
                                            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };
                                // The purchase uses selgoodsid, not selresultid, and always passes
                                // "shop".
                                BuyGoods(selgoodsid, "shop", Integer.toString(fnbr));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The count dialog closes as soon as the confirmation appears, so choosing
                        // cancel there does not bring it back.
                        dialog.dismiss();
                    }
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        case 16:/* 送给别人 选择数目 */
        {
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_givenbr", R.id.bg, dialog, true);

            EditText enbr = (EditText) dialog.findViewById(R.id.price);
            // The count field is reset to 1 each time the dialog is prepared.
            enbr.setText("1");

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText enbr = (EditText) dialog.findViewById(R.id.price);
                    final String snbr = String.valueOf(enbr.getText());
                    int nbr = 0;
                    try
                    {
                        nbr = Integer.parseInt(snbr);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (nbr < 1)
                    {
                        Toast.makeText(instance, "请输入大于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        // An invalid count returns above and keeps this dialog open. A valid one
                        // is stored for dialog 12, which opens next to pick the recipient.
                        givenbr = nbr;
                    }
                    dialog.dismiss();
                    // Dialog 12 reads givenbr for its question and its request, so the value must
                    // be stored before this call.
                    showDialog(12);
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        }

        // Each prepare replaces the dismiss listener. Swapping in the blank layout drops the old
        // views and their click listeners. That is why every case starts with its own
        // setContentView.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0)
            {
                dialog.setContentView(R.layout.blank);
                System.gc();
            }
        });

        // This applies to every id. Touching outside closes any of these dialogs and runs the
        // dismiss listener above.
        dialog.setCanceledOnTouchOutside(true);
    }
}
