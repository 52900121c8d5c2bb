/*
 * Loads portal definitions from portals.yml in the plugin's data folder, copying the bundled file
 * there first if none exists, and sets the bundled copy as defaults. Each top-level key becomes
 * one AdvenTourPortals whose box comes from its pos1 and pos2 coordinates and whose target comes
 * from its world entry. Every portal is added to the plugin's shared portals list, the loaded
 * names are logged, and the configuration is written back to disk. The file handle is created on
 * the first call and reused on later calls.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AdvenTourLoadPortals {
  private AdvenTour plugin;
  private FileConfiguration customConfig = null;
  private File customConfigurationFile = null;

  public AdvenTourLoadPortals(AdvenTour instance) {
    this.plugin = instance;
  }

  public void loadPortals() {
    // The file handle is set up only once; saveResource with false does not overwrite a copy that
    // is already in the data folder.
    if (this.customConfigurationFile == null) {
      this.customConfigurationFile = new File(
        this.plugin.getDataFolder(), 
        "portals.yml");
      if (!this.customConfigurationFile.isFile()) {
        this.plugin.saveResource("portals.yml", false);
      }
    }
    this.customConfig = YamlConfiguration.loadConfiguration(this.customConfigurationFile);

    InputStream defConfigStream = this.plugin.getResource("portals.yml");
    if (defConfigStream != null) {
      YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
      this.customConfig.setDefaults(defConfig);
    } 
    else {
      this.plugin.logMessage("Plugin error: Error while loading config file portals.yml");
    }

    // Passing false returns only top-level keys, so each portal name maps to one entry.
    Set<String> portalSet = this.customConfig.getKeys(false);
    String portalList = "Portals loaded: ";
    for (String portalName : portalSet) {
      // For keys a and b the log reads "Portals loaded: a, b, " with the trailing separator kept.
      portalList = portalList + portalName + ", ";

      // Both corners are placed in the pos1 world; the teleport target is read separately from the
      // portal's own world key.
      World world = Bukkit.getServer().getWorld(
        this.customConfig.getString(portalName + ".pos1.world"));

      Location loc1 = new Location(
        world, 
        this.customConfig.getDouble(portalName + ".pos1.x"), 
        this.customConfig.getDouble(portalName + ".pos1.y"), 
        this.customConfig.getDouble(portalName + ".pos1.z"));
      Location loc2 = new Location(
        world, 
        this.customConfig.getDouble(portalName + ".pos2.x"), 
        this.customConfig.getDouble(portalName + ".pos2.y"), 
        this.customConfig.getDouble(portalName + ".pos2.z"));

      AdvenTourPortals portal = new AdvenTourPortals();
      // The portal is added before it is filled in, but the list holds the same object, so the
      // setters below still reach it.
      this.plugin.portals.add(portal);

      // The box corners are reordered into min and max only once the second corner is set.
      portal.setVector1(loc1.toVector());
      portal.setVector2(loc2.toVector());
      portal.setName(portalName);
      portal.setWorld(this.customConfig.getString(portalName + ".world"));
      portal.setMode(this.customConfig.getBoolean(portalName + ".mode"));
    }

    this.plugin.logMessage(portalList);

    if ((this.customConfig != null) && (this.customConfigurationFile != null)) {
      try {
        this.customConfig.save(this.customConfigurationFile);
      } catch (IOException ex) {
        this.plugin.logMessage("Could not save config to " + this.customConfigurationFile);
      }
    }
  }
}
