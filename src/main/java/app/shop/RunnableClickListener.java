package app.shop;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable target;

    public RunnableClickListener(Runnable runnable, int id) {
        this.action = id;
        this.target = runnable;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.target.run();
                break;
            case 1:
                this.target.run();
                break;
            case 2:
                v.performHapticFeedback(1);
                this.target.run();
                break;
            case 3:
                this.target.run();
                break;
            case 4:
                this.target.run();
                break;
            default:
                this.target.run();
        }
    }

    public final int action;
}
