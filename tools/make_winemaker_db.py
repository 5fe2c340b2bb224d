#!/usr/bin/env python3
"""Generates src/main/assets/winemaker.wmsdb, the app's bundled SQLite tables, from the
general ethanol-water density formula of OIML R 22 (Council Directive 76/766/EEC).
Run from the project's root: python3 tools/make_winemaker_db.py"""
import os
import sqlite3

A = [998.20123, -192.9769495, 389.1238958, -1668.103923, 13522.15441, -88292.78388,
     306287.4042, -613838.1234, 747017.2998, -547846.1354, 223446.0334, -39032.85426]
B = [-2.0618513e-1, -5.2682542e-3, 3.6130013e-5, -3.8957702e-7, 7.1693540e-9, -9.9739231e-11]
C = [[1.693443461530087e-1, -1.046914743455169e1, 7.196353469546523e1, -7.047478054272792e2,
      3.924090430035045e3, -1.210164659068747e4, 2.248646550400788e4, -2.605562982188164e4,
      1.852373922069467e4, -7.420201433430137e3, 1.285617841998974e3],
     [-1.193013005057010e-2, 2.517399633803461e-1, -2.170575700536993, 1.353034988843029e1,
      -5.029988758547014e1, 1.096355666577570e2, -1.422753946421155e2, 1.080435942856230e2,
      -4.414153236817392e1, 7.442971530188783],
     [-6.802995733503803e-4, 1.876837790289664e-2, -2.002561813734156e-1, 1.022992966719220,
      -2.895696483903638, 4.810060584300675, -4.672147440794683, 2.458043105903461,
      -5.411227621436812e-1],
     [4.075376675622027e-6, -8.763058573471110e-6, 6.515031360099368e-6, -1.515784836987210e-6],
     [-2.788074354782409e-8, 1.345612883493354e-8]]

TEMPERATURES = range(40, 5, -1)           # columns c_40 .. c_06
GLASS = 25e-6                             # cubic expansion of the alcoholometer's glass, 1/°C


def rho(p, t):
    """Density in kg/m³ of a mixture of mass fraction p at t °C."""
    dt = t - 20
    r = A[0] + sum(A[k] * p ** k for k in range(1, 12))
    r += sum(B[k - 1] * dt ** k for k in range(1, 7))
    r += sum(C[i - 1][k - 1] * p ** k * dt ** i for i in range(1, 6) for k in range(1, len(C[i - 1]) + 1))
    return r


def mass_fraction(density, t=20):
    """Mass fraction whose density at t is the given one (density falls as p grows)."""
    lo, hi = 0.0, 1.0
    for _ in range(60):
        mid = (lo + hi) / 2
        if rho(mid, t) > density:
            lo = mid
        else:
            hi = mid
    return (lo + hi) / 2


def volume_percent(p):
    return 100 * p * rho(p, 20) / rho(1, 20)


def fraction_of_volume(v):
    lo, hi = 0.0, 1.0
    for _ in range(60):
        mid = (lo + hi) / 2
        if volume_percent(mid) < v:
            lo = mid
        else:
            hi = mid
    return (lo + hi) / 2


def true_strength(reading, t):
    """% vol at 20 °C of a spirit in which an alcoholometer reads `reading` at t, or '' if none."""
    mark = rho(fraction_of_volume(reading), 20)
    shown = lambda p: rho(p, t) * (1 + GLASS * (t - 20))
    if mark > shown(0) + 1e-9 or mark < shown(1) - 1e-9:
        return ''
    lo, hi = 0.0, 1.0
    for _ in range(60):
        mid = (lo + hi) / 2
        if shown(mid) > mark:
            lo = mid
        else:
            hi = mid
    return round(volume_percent((lo + hi) / 2), 3)


def main():
    path = os.path.join('src', 'main', 'assets', 'winemaker.wmsdb')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    cols = ', '.join('c_%02d REAL' % t for t in TEMPERATURES)
    marks = ', '.join('?' * (len(TEMPERATURES) + 2))

    db.execute('CREATE TABLE areometer_celsius (id INTEGER PRIMARY KEY, areometer_perc REAL, %s)' % cols)
    for reading in range(0, 101):
        db.execute('INSERT INTO areometer_celsius VALUES (%s)' % marks,
                   [reading, reading] + [true_strength(reading, t) for t in TEMPERATURES])

    db.execute('CREATE TABLE density_mass_volume (density REAL, mass_percent REAL, volume_percent REAL)')
    for half in range(0, 201):
        p = fraction_of_volume(half / 2)
        db.execute('INSERT INTO density_mass_volume VALUES (?, ?, ?)',
                   [round(rho(p, 20) / 1000, 6), round(100 * p, 4), half / 2])

    db.execute('CREATE TABLE density_celsius_volume (id INTEGER PRIMARY KEY, volume_percent REAL, %s)' % cols)
    for v in range(0, 101):
        p = fraction_of_volume(v)
        db.execute('INSERT INTO density_celsius_volume VALUES (%s)' % marks,
                   [v, v] + [round(rho(p, t) / 1000, 6) for t in TEMPERATURES])

    # 100 L of mixture at v % vol hold v L of ethanol; water_l is the water it takes, all at 20 °C
    db.execute('CREATE TABLE fertman_contraction (ethanol_l REAL, water_l REAL)')
    for v in range(0, 101):
        water_kg = 100 * rho(fraction_of_volume(v), 20) - v * rho(1, 20)
        db.execute('INSERT INTO fertman_contraction VALUES (?, ?)', [v, round(water_kg / rho(0, 20), 3)])

    # millilitres of water to add to 1 L of the source strength to reach the target strength
    targets = range(30, 91, 5)
    db.execute('CREATE TABLE fertman_mix (source_volperc REAL, %s)'
               % ', '.join('dstvolperc_%02d REAL' % d for d in targets))
    for source in range(35, 96):
        p1 = fraction_of_volume(source)
        row = [source] + [round(1000 * rho(p1, 20) * (p1 / fraction_of_volume(d) - 1) / rho(0, 20), 1)
                          for d in targets]
        db.execute('INSERT INTO fertman_mix VALUES (%s)' % ', '.join('?' * len(row)), row)

    db.execute('PRAGMA user_version = 3')
    db.commit()
    db.execute('VACUUM')
    db.close()


if __name__ == '__main__':
    main()
