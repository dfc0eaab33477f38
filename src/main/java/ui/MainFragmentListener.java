package ui;

/**
 * Marca la actividad que aloja a la vaquita. ItemListFragment la guarda en onAttach y
 * ItemListButtonListener la usa como la ActivityMain que abre los resultados.
 */
public interface MainFragmentListener {
}
