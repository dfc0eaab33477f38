package app.truco.score;

/**
 * Marca la actividad que aloja al contador de asado. AsadoCounterFragment la guarda en onAttach y
 * CounterClickListener la usa como la ActivityMain que abre los resultados.
 */
public interface OnCalcularAsadoClicListener {
}
