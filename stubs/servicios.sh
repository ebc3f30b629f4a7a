#!/usr/bin/env bash
# Stand-in for the firm's servers: starts MariaDB (installing it where absent), creates the
# GrupoSami database with its user and the sample data of stubs/datos-ejemplo.sql when it does not
# exist yet, and serves the photos of stubs/imagenes over HTTP on port 80, as the firm's server does.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb -u root -e "SELECT 1" >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
    for i in $(seq 1 60); do mariadb -u root -e "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
fi
if ! mariadb -u root -e "USE GrupoSami" >/dev/null 2>&1; then
    mariadb -u root < sql/GrupoSami.sql
    mariadb -u root < stubs/datos-ejemplo.sql
fi
for h in localhost 127.0.0.1; do
    mariadb -u root -e "CREATE USER IF NOT EXISTS 'DB_USERNAME'@'$h' IDENTIFIED BY 'DB_PASSWORD';
        GRANT ALL PRIVILEGES ON GrupoSami.* TO 'DB_USERNAME'@'$h'; FLUSH PRIVILEGES;"
done
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
    setsid nohup python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/imagenes >/tmp/fotos.log 2>&1 &
    for i in $(seq 1 20); do (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 0.5; done
fi
