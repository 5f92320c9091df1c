/*
 * Shows push messages in a paged list; SysMessageTask loads them and Gson parses them into
 * MsgList, whose total is kept in the public total field. Each row shows title, message and update
 * time, and action_type decides whether the row is clickable and shows an arrow. A click either
 * rebroadcasts the message as if it came from a notification or views its action_content as a URI.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.JavaBean.MsgList;
import com.qihoo.dr.request.SysMessageTask;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.pojo.JavaBean.PushMsg;

import java.util.List;

import org.json.JSONObject;

public class PushMsgListAdapter extends PagingListAdapter<PushMsg> {
    public int total;
    public PushMsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder() {
        return new PushMsgViewHolder();
    }

    @Override
    public AbsAsyncTask createTask() {
        return new SysMessageTask(context);
    }

    @Override
    public List parseResponse(JSONObject response) {
        Gson gson = new Gson();
        MsgList list = gson.fromJson(response.toString(), MsgList.class);
        // Keeps the server's total next to the returned page of data.
        total=list.total;
        return list.data;
    }

    class PushMsgViewHolder extends ViewHolder {
        private TextView titleView, contentView, timeView;
        private View arrowView;

        public PushMsgViewHolder() {
            super(R.layout.item_msg);

            titleView = (TextView)itemView.findViewById(R.id.title);
            contentView = (TextView)itemView.findViewById(R.id.content);
            timeView = (TextView)itemView.findViewById(R.id.timestamp);
            arrowView = itemView.findViewById(R.id.arrow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null)
                        return;

                    PushMsg msg = (PushMsg) item;
                    // Types 1, 3, 4, 20 and 22 go to the notification broadcast with the message
                    // as extra, after qdas_flag is set to 1 on the item itself. A click on any
                    // type other than these or 5 does nothing.
                    if (msg.action_type == 1 || msg.action_type == 3 || msg.action_type == 4 || msg.action_type == 20 || msg.action_type == 22){
                        msg.qdas_flag = 1;
                        Intent intent = new Intent("com.qihoo.dr.BROADCAST_FROM_NOTIFICATION");
                        intent.putExtra("ARG_EXTRA", msg);
                        context.sendBroadcast(intent);
                    } else if (msg.action_type == 5){
                        // statistics
                        StatAgentHelper.onPushEvent(context, msg.id, 2L);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK lets the view intent start from a context that is not an
                        // Activity; action_content is parsed directly as the URI to view.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse(msg.action_content);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void bind(PushMsg item) {
            super.bind(item);

            if (this.item == null)
                return;

            titleView.setText(item.title);
            contentView.setText(item.message);
            timeView.setText(item.update_time);

            // Types 0 and 2 hide the arrow and make the row non-clickable; every other type shows
            // the arrow and is clickable, including types the click listener ignores.
            if (item.action_type == 0 || item.action_type == 2) {
                arrowView.setVisibility(View.GONE);
                itemView.setClickable(false);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                itemView.setClickable(true);
            }
        }
    }
}
