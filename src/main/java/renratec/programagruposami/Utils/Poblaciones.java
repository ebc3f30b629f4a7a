/*
 * Supplies a fixed list of 52 names: Spain's 50 provinces plus Ceuta and Melilla, some in their
 * local form such as Girona or Bizkaia.
 */
package renratec.programagruposami.Utils;

public class Poblaciones {

    /**
     * A static, non-final array, so a change to it or to any entry is seen by every reader in the
     * program.
     */
    public static String[] Provincias = {
            "Álava", "Albacete", "Alicante", "Almería", "Asturias", "Ávila", "Badajoz", "Barcelona",
            "Burgos", "Cáceres", "Cádiz", "Cantabria", "Castellón", "Ceuta", "Ciudad Real", "Córdoba",
            "A Coruña", "Cuenca", "Girona", "Granada", "Guadalajara", "Gipuzkoa", "Huelva", "Huesca",
            "Illes Balears", "Jaén", "León", "Lleida", "Lugo", "Madrid", "Málaga", "Melilla", "Murcia",
            "Navarra", "Ourense", "Palencia", "Las Palmas", "Pontevedra", "La Rioja", "Salamanca",
            "Santa Cruz de Tenerife", "Segovia", "Sevilla", "Soria", "Tarragona", "Teruel", "Toledo",
            "Valencia", "Valladolid", "Bizkaia", "Zamora", "Zaragoza"
    };
}
