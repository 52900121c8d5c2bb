/*
 * Holds one portal: two corner vectors that bound an axis-aligned block box, a target world name,
 * a name and a mode flag. Each corner can be set only once. When both are present they are
 * rewritten as minimum and maximum corners, so inArena can test each axis with a simple range.
 */
package dk.cyvavo;

import org.bukkit.util.Vector;

public class AdvenTourPortals {
  private Vector vec1;
  private Vector vec2;
  private String world;
  private String name;
  private Boolean mode;

  public String getName()
  {
    return this.name;
  }

  public void setName(String new_name) {
    this.name = new_name;
  }

  public void setWorld(String new_world) {
    this.world = new_world;
  }

  public String getWorld() {
    return this.world;
  }

  public Boolean getMode() {
    return this.mode;
  }

  public void setMode(Boolean new_mode) {
    this.mode = new_mode;
  }

  /**
   * Returns true for any name, so a portal matches in every world.
   */
  public boolean sameWorld(String world)
  {
    return true;
  }

  public boolean inArena(Vector vec)
  {
    // A portal that is missing either corner counts as containing every point.
    if (!getCompleted()) {
      return true;
    }

    double x = vec.getX();
    double z = vec.getZ();
    double y = vec.getY();

    // With corners (0,60,0) and (2,62,2), x 2.9 is inside because 2.9 < 3, while x 3.0 is outside,
    // so the whole top block is included.
    if ((x >= this.vec1.getBlockX()) && (x < this.vec2.getBlockX() + 1) && 
      (z >= this.vec1.getBlockZ()) && (z < this.vec2.getBlockZ() + 1) && 
      (y >= this.vec1.getBlockY()) && (y < this.vec2.getBlockY() + 1)) {
      return true;
    }
    return false;
  }

  public boolean getCompleted()
  {
    if ((this.vec1 != null) && (this.vec2 != null)) {
      return true;
    }
    return false;
  }

  public void setVector1(Vector vec) {
    // Only the first call stores a vector; later calls leave the corner unchanged.
    if (this.vec1 == null) {
      this.vec1 = vec;
      if (this.vec2 != null) {
        organizeVectors();
      }
    }
  }

  public void setVector2(Vector vec) {
    if (this.vec2 == null) {
      this.vec2 = vec;
      if (this.vec1 != null)
        organizeVectors();
    }
  }

  // Reorders the corners so vec1 holds the minimum and vec2 the maximum block coordinates
  private void organizeVectors()
  {
    int minX = this.vec1.getBlockX();
    int minZ = this.vec1.getBlockZ();
    int minY = this.vec1.getBlockY();
    int maxX = minX; int maxZ = minZ; int maxY = minY;

    int x = this.vec2.getBlockX();
    int z = this.vec2.getBlockZ();
    int y = this.vec2.getBlockY();

    if (x < minX) minX = x;
    if (z < minZ) minZ = z;
    if (y < minY) minY = y;

    if (x > maxX) maxX = x;
    if (z > maxZ) maxZ = z;
    if (y > maxY) maxY = y;

    // getBlockX floors, so 1.7 becomes 1 and -0.5 becomes -1, and the new corners hold whole block
    // coordinates in x, y, z order.
    this.vec1 = new Vector(minX, minY, minZ);
    this.vec2 = new Vector(maxX, maxY, maxZ);
  }
}
