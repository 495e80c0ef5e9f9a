// Stand-in for the ToastAlerta class of an outside library that no registry serves: shows the
// message as a plain Android toast at the given gravity. Only the members the app calls.
package br.com.ubiquesoflib.alertaMensagem;

import android.content.Context;
import android.widget.Toast;

public class ToastAlerta {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static void showConfirm(Context context, String mensagem, int gravity, int duracao) {
        show(context, mensagem, gravity, duracao);
    }

    public static void showInfor(Context context, String mensagem, int gravity, int duracao) {
        show(context, mensagem, gravity, duracao);
    }

    public static void showAlert(Context context, String mensagem, int gravity, int duracao) {
        show(context, mensagem, gravity, duracao);
    }

    private static void show(Context context, String mensagem, int gravity, int duracao) {
        Toast toast = Toast.makeText(context, mensagem, duracao);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
