/*
 * Binds a list of MessageDetail to message-center rows that show the title, the creation time and
 * an icon. The icon and the title color depend on whether the message is read, and row views are
 * reused through a holder kept in each view's tag.
 */
package cc.speedin.tv.major2.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.entity.MessageDetail;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	
	private List<MessageDetail> data;
	private Context context;
	
	public MessageAdapter(Context context, List<MessageDetail> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessageViewHolder holder = null;
		// Inflates only when there is no recycled view; the holder keeps the child views so they
		// are looked up once per row view.
		if(view == null){
			holder = new MessageViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.message_center_listitem, parent, false);
			holder.title = (TextView) view.findViewById(R.id.messagecenter_listitem_title);
			holder.time = (TextView) view.findViewById(R.id.messagecenter_listitem_time);
			holder.logo = (ImageView) view.findViewById(R.id.messagecenter_listitem_logo);
			view.setTag(holder);
		}else{
			holder = (MessageViewHolder) view.getTag();
		}
		MessageDetail md = data.get(position);
		holder.time.setText(md.getCreateTime());
		holder.title.setText(md.getTitle());
		holder.logo.setImageResource(R.drawable.msg_img_light);
			
		// Read state 1 means read, and any other value is shown as unread; both branches set the
		// icon and the color because a recycled row keeps the previous message's look.
		if(md.getRead() == 1){
			// 已读消息使用灰色图标
			holder.logo.setImageResource(R.drawable.my_message_pic_gray);
			holder.title.setTextColor(context.getResources().getColor(R.color.my_msg_time));
		}else {
			holder.logo.setImageResource(R.drawable.my_message_pic_normal);
			holder.title.setTextColor(context.getResources().getColor(R.color.my_msg_title));
		}
		return view;
	}

	class MessageViewHolder{
		TextView title;
		TextView time;
		ImageView logo;
	}
}
