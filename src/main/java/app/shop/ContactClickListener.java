package app.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ContactClickListener implements View.OnClickListener {
    public final HomePageView host;

    public ContactClickListener(HomePageView host, int id) {
        this.action = id;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.host.host.openWhatsApp("https://wa.me/9779800000000");
                break;
            case 1:
                this.host.host.callStore();
                break;
            case 2:
                Context context = this.host.host;

                try {
                    Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:hello@blueorchid.example"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    this.host.host.showToast("Email us at hello@blueorchid.example.");
                }

                return;
            default:
                ChatSheet.show(this.host.host, null);
        }

    }

    public final int action;
}
